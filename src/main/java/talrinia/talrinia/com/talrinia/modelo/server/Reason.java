package talrinia.talrinia.com.talrinia.modelo.server;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reason offered when reporting a product or a user, or a problem with a rent.
 */
public class Reason implements Serializable {

    @SerializedName("id")
    @Expose
    public Integer id;
    @SerializedName("description")
    @Expose
    public String description;

    public Integer getId() {
        return id;
    }

    /** What a spinner of reasons shows. */
    @Override
    public String toString() {
        return description;
    }
}
