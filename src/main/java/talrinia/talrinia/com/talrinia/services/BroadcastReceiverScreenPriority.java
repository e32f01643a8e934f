/*
 * Logs a tag line each time a broadcast arrives and takes no other action on the intent.
 */
package talrinia.talrinia.com.talrinia.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BroadcastReceiverScreenPriority extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    Log.d("TALRINIA-LOG","onReceive- BroadcastReceiverScreenPriority");

    }

}
