/*
 * Accepts a TLS hostname only when it equals the host of the backend base URL from resources.
 * Every other case is reported to Crashlytics and refused.
 */
package talrinia.talrinia.com.talrinia.rest;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.util.MyApplication;

public class UnverifiedHostnameVerifier implements HostnameVerifier{


    @Override
    public boolean verify(String hostname, SSLSession session) {
        Log.d("TALRINIA-LOG","hostname ->"+hostname);
        try {
            // The match is exact and case-sensitive, so a host that differs only in letter case,
            // or adds a subdomain, is refused.
            if(hostname.equals(new URL(MyApplication.getAppContext().getString(R.string.url_php)).getHost())) {
                return true;
            }
            FirebaseCrashlytics.getInstance().recordException(new Exception("Problemas en certificado https PHP"));
        } catch (MalformedURLException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
    }
        return false;
    }

}
