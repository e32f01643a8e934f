/*
 * Launch screen that shows its layout, turns off Firebase Performance collection, then at once
 * moves on to HomeActivity through cambiarPantalla with TypeEntry.NONE.
 */
package talrinia.talrinia.com.talrinia.ui.comun;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.firebase.perf.FirebasePerformance;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;

public class SplashActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(false);
        cambiarPantalla(HomeActivity.class, TypeEntry.NONE, true, 0, null, false);
    }
}
