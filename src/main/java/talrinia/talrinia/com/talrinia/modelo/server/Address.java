package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A place: the parts of a geocoded android.location.Address the app shows, and its coordinates.
 * Unlike the platform class it is Serializable and travels as JSON.
 */
public class Address implements Serializable {

    @SerializedName("addressComplete")
    @Expose
    public String addressComplete;
    @SerializedName("thoroughfare")
    @Expose
    public String thoroughfare;
    @SerializedName("locality")
    @Expose
    public String locality;
    @SerializedName("postalCode")
    @Expose
    public String postalCode;
    @SerializedName("latitude")
    @Expose
    public Double latitude;
    @SerializedName("longitude")
    @Expose
    public Double longitude;

    /**
     * Copies the first address line, street, locality, postal code and coordinates; parts the
     * geocoder did not give stay null.
     */
    public Address(android.location.Address address) {
        this.addressComplete = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
        this.thoroughfare = address.getThoroughfare();
        this.locality = address.getLocality();
        this.postalCode = address.getPostalCode();
        this.latitude = address.hasLatitude() ? address.getLatitude() : null;
        this.longitude = address.hasLongitude() ? address.getLongitude() : null;
    }

    public String getAddressComplete() {
        return addressComplete;
    }

    public String getLocality() {
        return locality;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    /**
     * Street and locality, for example "Calle Mayor, Madrid". Without either, the full address
     * line; "" when there is nothing to show.
     */
    public String getFormatDirection() {
        String format = join(", ", thoroughfare, locality);
        if (format.isEmpty() && addressComplete != null) {
            return addressComplete;
        }
        return format;
    }

    /**
     * Postal code and locality, for example "28013 Madrid"; "" when both are missing.
     */
    public String getFormatDirectionCodPostalAndLocality() {
        return join(" ", postalCode, locality);
    }

    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.trim().isEmpty()) continue;
            if (text.length() > 0) text.append(separator);
            text.append(part.trim());
        }
        return text.toString();
    }
}
