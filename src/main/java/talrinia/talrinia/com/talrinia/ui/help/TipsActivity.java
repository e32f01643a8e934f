/*
 * Shows the fixed tips layout; the only wired behavior is the toolbar back icon.
 */
package talrinia.talrinia.com.talrinia.ui.help;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;

public class TipsActivity extends BaseActivity{

    public ImageView 		imageViewToolbarBack;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        imageViewToolbarBack	= (ImageView)findViewById(R.id.imageView_ToolbarBack);
        ponerStatusBarColorClaro(R.color.blanco_ffffff);
        loadEvents();
    }

    public final void loadEvents(){
        // The icon delegates to onBackPressed, so tapping it behaves exactly like the system back
        // button.
        imageViewToolbarBack.setOnClickListener(v -> onBackPressed());
    }
}
