package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A rent's code, as the server sends it.
 */
public class Code implements Serializable {

    @SerializedName("code")
    @Expose
    public String code;
}
