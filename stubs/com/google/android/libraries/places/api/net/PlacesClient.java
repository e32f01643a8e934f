// Stand-in for Google Places' PlacesClient (the Places SDK served here lacks TypeFilter and
// setCountry): predictions hand on to android.location.Geocoder.getFromLocationName of the
// client's one Geocoder, so a run feeds addresses through it (getGeocoder(), e.g. Robolectric's
// shadowOf(client.getGeocoder()).setFromLocation(addresses)). Only addresses are
// answered; an address whose country code is known and differs from the request's country is
// left out; the location bias does not restrict results, so it is not passed on.
package com.google.android.libraries.places.api.net;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlacesClient {

    /**
     * The Places service answers at most five predictions per query.
     */
    private static final int MAX_RESULTS = 5;

    private final Geocoder geocoder;

    public PlacesClient(Context context) {
        this.geocoder = new Geocoder(context);
    }

    public Geocoder getGeocoder() {
        return geocoder;
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            TaskCompletionSource<FindAutocompletePredictionsResponse> source = new TaskCompletionSource<>();
            geocoder.getFromLocationName(request.getQuery(), MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    source.trySetResult(toResponse(request, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    source.trySetException(new IOException(errorMessage));
                }
            });
            return source.getTask();
        }
        try {
            return Tasks.forResult(toResponse(request, geocoder.getFromLocationName(request.getQuery(), MAX_RESULTS)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private static FindAutocompletePredictionsResponse toResponse(FindAutocompletePredictionsRequest request, List<Address> addresses) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        if (addresses != null) {
            for (Address address : addresses) {
                String country = request.getCountry();
                if (country != null && address.getCountryCode() != null && !country.equalsIgnoreCase(address.getCountryCode())) {
                    continue;
                }
                String text = fullText(address);
                if (!text.isEmpty()) {
                    predictions.add(new AutocompletePrediction(text, request.getQuery()));
                }
            }
        }
        return FindAutocompletePredictionsResponse.newInstance(predictions);
    }

    /**
     * The address lines joined with ", ", or, without lines, its feature, locality and country.
     */
    private static String fullText(Address address) {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            parts.add(address.getAddressLine(i));
        }
        if (parts.isEmpty()) {
            for (String part : new String[]{address.getFeatureName(), address.getLocality(), address.getCountryName()}) {
                if (part != null) {
                    parts.add(part);
                }
            }
        }
        return String.join(", ", parts);
    }
}
