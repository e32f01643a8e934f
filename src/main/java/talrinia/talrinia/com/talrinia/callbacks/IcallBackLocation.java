/*
 * Listener that receives an Android Location object from its caller.
 */
package talrinia.talrinia.com.talrinia.callbacks;

import android.location.Location;

public interface IcallBackLocation {

    void callback(Location location);
}
