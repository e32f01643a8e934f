/*
 * Abstract base for screens that have a left-side navigation drawer holding a MenuDrawerView. A
 * subclass must call inicializarDrawerActivity after setting its layout, because every other
 * method here uses the two view fields it binds. A drawer listener repaints the status bar as the
 * drawer moves: a translucent tint while any part of the drawer is out, and the screen's own color
 * once it is fully closed. The menu's profile data is fetched again when the screen restarts and
 * after a login result comes back.
 */
package talrinia.talrinia.com.talrinia.ui.comun;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jaeger.library.StatusBarUtil;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.ui.category.views.CatalogActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.MenuDrawerView;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentListActivity;
import talrinia.talrinia.com.talrinia.util.Constantes;

public abstract class DrawerActivity extends BaseActivity
{
    public DrawerLayout drawerLayoutMenuLateral;
    public MenuDrawerView menuDrawerView;

    @Override
    public void onRestart()
    {
        super.onRestart();
        // Relies on inicializarDrawerActivity having already run; otherwise menuDrawerView is
        // still null here.
        menuDrawerView.getDataProfileWS();
    }

    public void inicializarDrawerActivity()
    {
        //INICIALIZAR DRAEM LAY OUT
        drawerLayoutMenuLateral = (DrawerLayout) findViewById(R.id.drawerLayout_MenuLateral);
        menuDrawerView = (MenuDrawerView) findViewById(R.id.menuDraweView);

        //SINCRONIZAR MENU LATERAL PARA QUE QUE CAMBIEN LOS COLORES DEL STATUS BAR
        ponerStatusBarDrawerConColor();
        // The toggle gets no toolbar and zero string ids, so it serves only as a DrawerListener
        // whose slide callback is overridden below.
        drawerLayoutMenuLateral.addDrawerListener(new ActionBarDrawerToggle(this, drawerLayoutMenuLateral, null, 0, 0)
        {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset)
            {
                super.onDrawerSlide(drawerView, slideOffset);

                // slideOffset runs from 0 (closed) to 1 (open), so any partial opening such as
                // 0.05 already switches to the translucent tint, and only a full close restores
                // the color.
                if (slideOffset > 0) ponerStatusBarDrawerTransparente();
                else ponerStatusBarDrawerConColor();
            }
        });
    }

    public void openCloseDrawer()
    {
        // A single entry point for a menu button: it closes the start drawer when it is open and
        // opens it otherwise.
        if (drawerLayoutMenuLateral.isDrawerOpen(GravityCompat.START)) closeDrawer();
        else openDrawer();
    }

    public void openDrawer()
    {
        drawerLayoutMenuLateral.openDrawer(GravityCompat.START);
    }

    public void closeDrawer()
    {
        drawerLayoutMenuLateral.closeDrawer(GravityCompat.START);
    }

    //RESULTADOS OBTENIDOS DE OTRAS ACTIVITES
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_LOGIN rechecks permissions and reloads the profile. Other results just go
        // to super.
        if (requestCode == Constantes.REQUEST_LOGIN)
        {
            checkPermissionsNecesaryForApp();
            menuDrawerView.getDataProfileWS();
        }
    }

    public void ponerStatusBarDrawerConColor()
    {
        // Home, catalog and rent list screens get a red status bar. Every other drawer screen gets
        // white and also sets the light-status-bar flag so the system icons are drawn dark and
        // stay visible on white.
        if (getActivity() instanceof HomeActivity || getActivity() instanceof CatalogActivity || getActivity() instanceof RentListActivity)
            StatusBarUtil.setColorForDrawerLayout(getActivity(), drawerLayoutMenuLateral, ContextCompat.getColor(getActivity(), R.color.rojo_d44f5d), 0);
        else
        {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            StatusBarUtil.setColorForDrawerLayout(getActivity(), drawerLayoutMenuLateral, ContextCompat.getColor(getActivity(), R.color.blanco_ffffff), 0);
        }
    }

    public void ponerStatusBarDrawerTransparente()
    {
        // Uses the same drawer-aware StatusBarUtil call as the colored state, but with a
        // translucent color resource, so the slide listener can switch between the two states.
        StatusBarUtil.setColorForDrawerLayout(getActivity(), drawerLayoutMenuLateral, ContextCompat.getColor(getActivity(), R.color.transpartente_33000000), 40);
    }
}
