/*
 * Gson-serialisable payload that carries a client source and an integer version code. The source
 * starts as ANDROID, so callers supply only the version code.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApplicationVersion implements Serializable {

    /**
     * Preset to ANDROID on every new instance; only the setter or deserialisation replaces it.
     */
    @SerializedName("clientSource")
    @Expose
    public String clientSource = "ANDROID";
    @SerializedName("versionCode")
    @Expose
    public Integer versionCode;

    /**
     * Sets only the version code and leaves clientSource at its ANDROID default.
     */
    public ApplicationVersion(Integer versionCode) {
        this.versionCode = versionCode;
    }

    public String getClientSource() {
        return clientSource;
    }

    public void setClientSource(String clientSource) {
        this.clientSource = clientSource;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer levelVersion) {
        this.versionCode = levelVersion;
    }

}
