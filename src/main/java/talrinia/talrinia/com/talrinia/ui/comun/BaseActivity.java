/*
 * Provides the shared base for the app's screens. Every subclass gets navigation with slide
 * transitions, fragment switching, loading and message dialogs, keyboard and status bar helpers,
 * runtime permission prompts, a server update of app data at most once per day, and analytics.
 * onCreate builds the Firebase and Facebook loggers, and each onResume logs a screen view named
 * after the concrete class. Permission prompting runs as a cycle: checkPermissionsNecesaryForApp
 * reads the saved denial list to decide what to ask, pedirPermisosAplicacion issues the request,
 * and onRequestPermissionsResult updates the list so each later ask waits longer. The analytics
 * helpers build one Bundle for Firebase and one for Facebook, write user data first and event data
 * second, and send their exceptions to Crashlytics instead of throwing.
 */
package talrinia.talrinia.com.talrinia.ui.comun;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.RegistrationMode;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Address;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.Owner;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.modelo.server.Reason;
import talrinia.talrinia.com.talrinia.modelo.server.ReportProduct;
import talrinia.talrinia.com.talrinia.modelo.server.ReportUser;
import talrinia.talrinia.com.talrinia.modelo.server.UserExtra;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.chat.model.Chat;
import talrinia.talrinia.com.talrinia.ui.comun.model.PermissionDenied;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.rent.model.Rent;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentAssessment;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentBail;
import talrinia.talrinia.com.talrinia.ui.rent.model.RentProblem;
import talrinia.talrinia.com.talrinia.ui.search.model.ProductSearchTO;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackCustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.CustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Abstract, so it is only used through subclasses. Those subclasses reach every helper by
 * inheritance, and getActivity() returns the same instance.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The single loading dialog tracked for this screen. showLoading replaces it, hideLoading
     * dismisses it, and the delayed dismiss in timerDelayRemoveDialog checks it before acting. It
     * stays null until the first showLoading.
     */
    public Dialog myProgressDialog;

    //Variables publicas para gestionar analytics de todas las pantallas de la app.
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Both loggers are null until onCreate runs. Every analytics helper below dereferences them
     * inside its try block, so a call made too early ends in manageException and no event is sent.
     */
    public AppEventsLogger facebookAnalytics;


    /**
     * activateApp runs here and again in every onResume, so the Facebook SDK sees each return to
     * the foreground. The two loggers are created once per activity instance. A subclass that
     * overrides onCreate must call super, or the analytics fields stay null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppEventsLogger.activateApp(getApplication());

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        facebookAnalytics = AppEventsLogger.newLogger(this);

    }

    /**
     * Logs a screen view on every resume, not only on creation, so returning from a child screen
     * or from the background counts again. The screen name is the simple name of the concrete
     * subclass, for example HomeActivity rather than BaseActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(getApplication());

        Log.d("TALRINIA-LOG", "OnResume: " + getClass().getSimpleName());

        registerFirebaseEventScreenView(getClass().getSimpleName());

    }

    /**
     * Only writes the pause to Logcat under the shared log tag. It pairs with the OnResume line to
     * trace the screen lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d("TALRINIA-LOG", "OnPause: " + getClass().getSimpleName());
    }

    //Mostrar progress que se cierra solo pasado el tiempo indicado
    public void showLoading(String text, int timer) {
        // Does nothing once the activity is finishing, so no dialog is attached to a closing
        // screen. A loading dialog that is already showing is dismissed first, so at most one is
        // tracked at a time. The new dialog cannot be cancelled by back or by an outside tap; it
        // closes only through hideLoading or the timer.
        if (!isFinishing()) {
            if (myProgressDialog != null && myProgressDialog.isShowing()) {
                myProgressDialog.dismiss();
            }

            // Inflated with a null parent because the dialog builder supplies the container. The
            // layout must contain a TextView with the id message.
            View view = getLayoutInflater().inflate(R.layout.dialog_loading, null);

            TextView textView = view.findViewById(R.id.message);
            textView.setText(text);

            myProgressDialog = new MaterialAlertDialogBuilder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();

            myProgressDialog.show();

            // timer is in milliseconds and goes straight to Handler.postDelayed. For example, a
            // timer of 10000 closes the dialog after ten seconds unless hideLoading ran first.
            timerDelayRemoveDialog(timer, myProgressDialog);
        }
    }

    /**
     * Can be called when nothing is showing: the null and isShowing checks make it a no-op.
     * Callers can therefore hide unconditionally in both success and failure paths.
     */
    public void hideLoading() {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
            myProgressDialog.dismiss();
        }
    }

    /**
     * new Handler() binds to the looper of the calling thread, so this must be called from a
     * thread that has one, normally the main thread. When the delay ends, the guard reads the
     * current myProgressDialog field, but the dismissal targets d, the dialog passed in. Any
     * exception thrown by dismiss is ignored.
     */
    public void timerDelayRemoveDialog(long time, final Dialog d) {
        new Handler().postDelayed(() -> {
            if (myProgressDialog != null && myProgressDialog.isShowing() && d.getWindow() != null) {
                try {
                    d.dismiss();
                } catch (final Exception e) {
                }
            }
        }, time);
    }


    /**
     * Returns this instance typed as BaseActivity. The helpers below use it wherever a Context or
     * Activity is needed, including inside anonymous callbacks, where this would refer to the
     * callback.
     */
    public BaseActivity getActivity() {
        return this;
    }


    /**
     * Opens clase, optionally for a result, then applies the slide transition and finally closes
     * the current screen if asked. Opening LoginTypeActivity is handled as a logout: the stored
     * user profile is cleared and analytics is reset to a logged-out user before the intent is
     * built. tipoEntrada must not be null because equals is called on it. Any value other than
     * RIGHT or LEFT, such as NONE, keeps the system's default animation.
     */
    public void cambiarPantalla(Class clase, TypeEntry tipoEntrada, boolean finalizarActual, int requestCode, Bundle data, boolean clearStack) {
        Intent intent = null;

        if (clase == LoginTypeActivity.class) {
            Utilities.putUserProfile(null);
            configureFirebaseFacebookAnalyticsUser(null, null);
        }

        // Extras from data are copied into the intent. A null Bundle starts the screen with no
        // extras.
        intent = new Intent(getActivity(), clase);
        if (data != null) {
            intent.putExtras(data);
        }

        // NEW_TASK together with CLEAR_TASK empties the current task, so the new screen becomes
        // its only activity and back does not return here.
        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Any non-zero code goes to startActivityForResult, and the answer comes back to this
        // activity's onActivityResult with that same code. For example, wsGetReasons uses
        // Constantes.REQUEST_LOGIN when it sends the user to log in.
        if (requestCode == 0) { //el 0 es el defecto en el que no quiere recibir
            startActivity(intent);
        }else{
            startActivityForResult(intent, requestCode);
        }

        // The drawer is closed after the new screen starts, so it is already shut if the user
        // comes back.
        if (getActivity() instanceof DrawerActivity) { //si es una acción descendente del menú Drawer
            DrawerActivity drawerActivity = (DrawerActivity) getActivity();
            drawerActivity.closeDrawer();
        }
        // overridePendingTransition must directly follow startActivity or finish to apply to that
        // transition, which is why it runs after the start call. RIGHT slides the new screen in
        // from the right and the old one out to the left; LEFT does the mirror image.
        if (tipoEntrada.equals(TypeEntry.RIGHT)) {
            overridePendingTransition(R.animator.act_enter_from_right, R.animator.act_exit_to_left);
        } else if (tipoEntrada.equals(TypeEntry.LEFT)) {
            overridePendingTransition(R.animator.act_enter_from_left, R.animator.act_exit_to_right);
        }

        // finish runs after the transition is set, so the closing screen uses the same animation
        // pair.
        if (finalizarActual) {
            finish();
        }

    }

    /**
     * Same flow as the request-code overload, except that results go through an
     * ActivityResultLauncher the caller registered beforehand. The launcher delivers to its own
     * callback, not to onActivityResult. Passing null starts the screen without waiting for a
     * result.
     */
    public void cambiarPantalla(Class clase, TypeEntry tipoEntrada, boolean finalizarActual, ActivityResultLauncher<Intent> receptorActividad, Bundle data, boolean clearStack) {
        Intent intent = null;

        if (clase == LoginTypeActivity.class) {
            Utilities.putUserProfile(null);
            configureFirebaseFacebookAnalyticsUser(null, null);
        }

        intent = new Intent(getActivity(), clase);
        if (data != null) {
            intent.putExtras(data);
        }

        if (clearStack) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if (receptorActividad == null) { //sin receptor no se espera resultado
            startActivity(intent);
        }else{
            receptorActividad.launch(intent);
        }

        if (getActivity() instanceof DrawerActivity) { //si es una acción descendente del menú Drawer
            DrawerActivity drawerActivity = (DrawerActivity) getActivity();
            drawerActivity.closeDrawer();
        }
        if (tipoEntrada.equals(TypeEntry.RIGHT)) {
            overridePendingTransition(R.animator.act_enter_from_right, R.animator.act_exit_to_left);
        } else if (tipoEntrada.equals(TypeEntry.LEFT)) {
            overridePendingTransition(R.animator.act_enter_from_left, R.animator.act_exit_to_right);
        }

        if (finalizarActual) {
            finish();
        }

    }

    /**
     * Restarts the app at HomeActivity in an emptied task. setFlags replaces any existing flags
     * rather than adding to them. No finish or transition call is made, because CLEAR_TASK already
     * removes this activity.
     */
    public void initHomeActivityFromStart() {
        Intent intent = new Intent(BaseActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    //Esto es para cerrar la activity por el botón de atras
    public void finishActivityWithBackTypeEntry(TypeEntry typeEntryPrev) {
        // typeEntryPrev is the direction the screen was opened with; null falls back to LEFT,
        // which slides this screen out to the right. finish runs before overridePendingTransition
        // because the animation applies to the transition that finish has just started. For
        // example, RIGHT plays act_enter_from_right with act_exit_to_left, the same pair used when
        // a screen opens with RIGHT.
        finish();
        if (typeEntryPrev == null) {
            typeEntryPrev = TypeEntry.LEFT;
        }
        if (typeEntryPrev.equals(TypeEntry.RIGHT)) {
            overridePendingTransition(R.animator.act_enter_from_right, R.animator.act_exit_to_left);
        } else if (typeEntryPrev.equals(TypeEntry.LEFT)) {
            overridePendingTransition(R.animator.act_enter_from_left, R.animator.act_exit_to_right);
        }
    }


    /*
     * Muestra un fragment en el layout indicado.
     * Si ya existe un fragment con esa tag no se vuelve a añadir, solo se muestra.
     * El fragment que estuviera activo se oculta.
     *
     * @param FRAGMENT_TAG Es obligatorio poner una tag, se usa para buscar el fragment y en la pila de vuelta atrás.
     */
    public void showFragment(Fragment fragment, TypeEntry typeEntry, int idFragmentLayout, String FRAGMENT_TAG) {

        // Uses the platform FragmentManager, so the fragments shown here must be
        // android.app.Fragment. All steps go into one transaction that is committed at the end:
        // the optional animation, an add when the tag is new, a back stack entry named with the
        // tag, hiding the current fragment, and showing the new one.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        // The custom animations are set before add, hide and show so that they apply to those
        // operations. NONE or any other value leaves the changes without animation.
        if (typeEntry.equals(TypeEntry.RIGHT)) {
            fragmentTransaction.setCustomAnimations(R.animator.enter_from_right, R.animator.exit_to_left);
        } else if (typeEntry.equals(TypeEntry.LEFT)) {
            fragmentTransaction.setCustomAnimations(R.animator.enter_from_left, R.animator.exit_to_right);
        }

        // When the tag is already registered nothing is added. show() below still acts on the
        // fragment instance passed in, not on the one findFragmentByTag returned.
        if (getFragmentManager().findFragmentByTag(FRAGMENT_TAG) == null) { //Solo lo añade si ya no existe, de lo contrario solo lo muestra.
            Log.d("TALRINIA-LOG","Añade " + FRAGMENT_TAG );
            fragmentTransaction.add(idFragmentLayout, fragment,FRAGMENT_TAG);
        }

        // The entry is named with the tag, which getActiveFragment later reads back. Pressing back
        // reverses this whole transaction and shows the hidden fragment again. Showing the same
        // tag twice pushes two entries.
        fragmentTransaction.addToBackStack(FRAGMENT_TAG);

        //Si hay un fragment activo, entonces lo ocultamos antes de que muestre el nuevo
        Fragment fragmentActivo = getActiveFragment();
        // getActiveFragment reads the top of the back stack before this transaction commits, so it
        // returns the previous fragment, not the one being shown. For example, with A then B
        // pushed, showing C hides B.
        if (fragmentActivo != null) {
            Log.d("TALRINIA-LOG","Oculta " + fragmentActivo.getTag());
            fragmentTransaction.hide(fragmentActivo);
        }

        Log.d("TALRINIA-LOG","Muestra " + fragment.getTag());
        fragmentTransaction.show(fragment);

        // commit is asynchronous, and it throws if it is called after the activity has saved its
        // state. This method must therefore run while the screen is active, not from a callback
        // that arrives after onSaveInstanceState.
        fragmentTransaction.commit();
    }

    //Obtener el fragment actual que se está mostrando
    public Fragment getActiveFragment(){
        // Returns null when the back stack is empty, such as before the first showFragment.
        // Otherwise the top entry's name is used as a tag. This only works because showFragment
        // names each entry with the fragment's tag; an entry pushed elsewhere under another name
        // leads to null or a different fragment.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }

        String tag = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1).getName();
        return getFragmentManager().findFragmentByTag(tag);
    }

    public void showKeyboard(View view){
        // SHOW_IMPLICIT requests the keyboard as an implicit, not user-forced, show. The request
        // only takes effect for a view that currently has focus. A null service is skipped.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View view) {
        // Any view attached to the window works, since only its window token is used. The flags
        // value 0 puts no restriction on which kind of keyboard show is hidden.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showMessage(String title, String message, String positiveButtonText, String negativeText, boolean isCncelable, CustomAlertDialog.Animation animation, final ICallbackCustomAlertDialog callbackCustomAlertDialog) {



        // Builds the project's custom dialog, and a null animation falls back to POP.
        // mostrarMensaje passes null for both the negative text and the callback.
        final Dialog alertDialog =
                new CustomAlertDialog.Builder(this)
                        .setAnimation( (animation == null) ? CustomAlertDialog.Animation.POP : animation )
                        .isCancellable(isCncelable)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButtonText(positiveButtonText)
                        .setNegativeButtonText(negativeText)
                        .setCallbackCustomAlertDialog(callbackCustomAlertDialog)
                        .build();

        alertDialog.show();

        // The size is set after show() so that it applies to the window already displayed. A null
        // window is skipped.
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void mostrarMensaje(String titulo, String mensaje) {
        // One-button shortcut with Aceptar as the positive text, no negative text, not
        // cancellable, the POP animation and no callback.
        this.showMessage(titulo,mensaje,"Aceptar",null,false, CustomAlertDialog.Animation.POP, null);
    }

    public void mostrarMensajeToastAUsuario(String mensaje) {
        // Uses the application context instead of this activity, with the LENGTH_LONG duration.
        Toast toast = Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * setSystemUiVisibility below replaces the whole flag set with LIGHT_STATUS_BAR, so it clears
     * any other system UI flags set earlier. idColor is a color resource id, resolved to a color
     * int before it is passed to StatusBarUtil with an alpha argument of 0.
     */
    public void ponerStatusBarColorClaro(int idColor) {
        // Iconos oscuros en la barra de estado (api>=23).
        getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        StatusBarUtil.setColor(getActivity(), ContextCompat.getColor(getActivity(), idColor), 0);
    }


    /**
     * Explains why permissions are needed and requests them when Aceptar is tapped. typePermission
     * picks the text (1 for camera and storage, 2 for location) and is also used as the request
     * code; any other value leaves the message null. listPermisos holds the app's own labels, such
     * as CÁMARA or UBICACIÓN, which pedirPermisosAplicacion turns into platform permission names.
     */
    public void mostrarMensajePermisosNecesarios(ArrayList<String> listPermisos, int typePermission) {
        String message = null;
        DialogInterface.OnClickListener listener = (dialog, which) -> pedirPermisosAplicacion(listPermisos, typePermission);
        if (typePermission == 1) { //cámara y almacenamiento
            message = "La aplicación necesita tener activado el permiso de la cámara y el de almacenamiento para poder realizar fotografías. En caso de no aceptar los permisos, no podrá realizar esta funcionalidad.";
        } else if (typePermission == 2) { //ubicación
            message = "La aplicación necesita tener activado el permiso de la ubicación para poder filtrar por este parámetro. En caso de no aceptar el permiso, no podrá realizar esta funcionalidad.";
        }
        new MaterialAlertDialogBuilder(getActivity())
                .setTitle("Advertencia")
                .setMessage(message)
                .setPositiveButton("Aceptar", listener)
                .show();

    }

    /**
     * Translates labels into manifest permission names and asks for all of them in one system
     * request. The answer reaches onRequestPermissionsResult with typePermission as the request
     * code. Labels must match exactly, including the accents in CÁMARA and UBICACIÓN, and unknown
     * labels are ignored. The order follows the checks below, not listPermisos: for example,
     * [UBICACIÓN, NOTIFICATIONS] on API 33 becomes [POST_NOTIFICATIONS, ACCESS_FINE_LOCATION].
     */
    public void pedirPermisosAplicacion(ArrayList<String> listPermisos, int typePermission) {
        List<String> listPermission = new ArrayList<>();
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so below that
        // level the NOTIFICATIONS label adds nothing.
        if (listPermisos.contains("NOTIFICATIONS") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            listPermission.add("android.permission.POST_NOTIFICATIONS");
        }
        if (listPermisos.contains("CÁMARA")) {
            listPermission.add("android.permission.CAMERA");
        }
        if (listPermisos.contains("ALMACENAMIENTO")) {
            // From API 33, image access is requested as READ_MEDIA_IMAGES; earlier versions use
            // READ_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                listPermission.add("android.permission.READ_MEDIA_IMAGES");
            } else {
                listPermission.add("android.permission.READ_EXTERNAL_STORAGE");
            }
        }

        if (listPermisos.contains("UBICACIÓN")) {
            listPermission.add("android.permission.ACCESS_FINE_LOCATION");
        }

        // Copies the list into the String array that requestPermissions takes, keeping the list
        // order.
        String[] permissionsIntent = new String[listPermission.size()];
        int con = 0;
        for (String permission : listPermission) {
            permissionsIntent[con] = permission;
            con++;
        }

        ActivityCompat.requestPermissions(getActivity(), permissionsIntent, typePermission);
    }

    /**
     * Sends the installed version code to the server at most once per day, and only for a
     * logged-in user. The last update date is stored as yyyyMMdd text and advances only when
     * wsUpdateUserExtraPHP gets a successful response, so a failed send is tried again on the next
     * check. Any exception, such as a date that fails to parse or a missing package, is recorded
     * in Crashlytics and nothing is sent.
     */
    public void checkHaveToUpdateUserExtras() {
        try {
            Log.d("TALRINIA-LOG","--------------  CHECK UPDATE USER EXTRA -------------------------" );
            // ha pasado al menos 1 dia desde ultima actualización
            if (Utilities.getAccessToken() != null && TimeUnit.DAYS.convert(System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(Utilities.getLasTimeUpdateUserExtra()).getTime(), TimeUnit.MILLISECONDS) >= 1) {
                // DAYS.convert truncates, so only whole days pass the check: 36 hours elapsed
                // converts to 1 and sends, while 23 hours converts to 0 and skips.
                Log.d("TALRINIA-LOG","--------------  CHECK UPDATE USER EXTRA NECESARY-------------------------" );

                PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                UserExtra userExtra = new UserExtra();
                userExtra.setVersionCodeAndroid(pInfo.versionCode);
                // Per the inline note, the stored value 20000101 marks a user who was never
                // updated; that first send waits 3000 ms, and later ones go out at once. In both
                // cases the call is posted through a Handler on this thread's looper.
                int delayMili = (Utilities.getLasTimeUpdateUserExtra().equals("20000101")) ? 3000 : 0; //cuando nunca se ha actualizado, se espera 3 segundos antes de enviar los datos.
                new Handler().postDelayed(() -> {
                    wsUpdateUserExtraPHP(userExtra);
                },delayMili);

            } else {
                Log.d("TALRINIA-LOG","--------------  CHECK UPDATE USER EXTRA NOT NECESARY-------------------------" );
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Decides whether to ask for the location and notification permissions, using a stored list of
     * earlier denials. Each entry in that list holds the label, the date it was last asked and the
     * number of days to wait before asking again. Depending on which permissions are missing,
     * whether each was denied before and its wait has run out, and whether the user is logged in,
     * it requests at once, shows an explanation dialog first, or does nothing. All exceptions are
     * recorded in Crashlytics.
     */
    public void checkPermissionsNecesaryForApp() {
        Log.d("TALRINIA-LOG","--------------  START CHECK PERMISSIONS -------------------------" );
        Log.d("TALRINIA-LOG","PERMISO NOTIFICACIONES -> " + ((Utilities.permisoNotification(getActivity())) ? " OTORGADO " : " NO OTORGADO"));
        Log.d("TALRINIA-LOG","PERMISO UBICACION -> " + ((Utilities.permisoUbicacion(getActivity())) ? " OTORGADO " : " NO OTORGADO"));
        Log.d("TALRINIA-LOG","LIST PERMISSIONS DENIED" + new Gson().toJson(Utilities.getListLasTimePermissionsDenied()));

        try {

            ArrayList<PermissionDenied> listPermissionsDenied;

            //Se borran de la lista de denegados los permisos que ya están activos
            listPermissionsDenied = Utilities.getListLasTimePermissionsDenied();
            // Entries for permissions that are now granted, for example from the system settings,
            // are dropped and saved first, so no old wait is carried into the decisions below.
            if (Utilities.permisoUbicacion(getActivity())) {
                listPermissionsDenied.removeIf(permissionDenied -> permissionDenied.getPermission().equals("UBICACIÓN"));
            }
            if (Utilities.permisoNotification(getActivity())){
                listPermissionsDenied.removeIf(permissionDenied -> permissionDenied.getPermission().equals("NOTIFICATIONS"));
            }
            Utilities.putListLasTimePermissionsDenied(listPermissionsDenied);

            // Continues only when at least one of the two permissions is missing. A non-null
            // msgAskPermission means an explanation dialog is shown before the request.
            // permissions collects the labels for pedirPermisosAplicacion.
            if (!Utilities.permisoNotification(getActivity()) ||  !Utilities.permisoUbicacion(getActivity())){

                String msgAskPermission = null;
                int typePermission = 0;

                PermissionDenied permissionDenied;

                ArrayList<String> permissions = new ArrayList<>();

                //Sistema para chequear si pedir o no el permiso al usuario de UBICACIÓN y POP UP NOTIFICACIONES,
                //cuando se deniega un permiso se guarda un contador de días para volver a preguntar.
                if (!Utilities.permisoNotification(getActivity()) && Utilities.permisoUbicacion(getActivity())) {

                    // Case where only notifications are missing. If notifications were never
                    // denied, they are requested at once with no message, even when the user is
                    // logged out. After a denial, they are asked again only for a logged-in user
                    // whose wait has run out.
                    listPermissionsDenied = Utilities.getListLasTimePermissionsDenied();
                    permissionDenied = listPermissionsDenied.stream().filter(p -> p.getPermission().equals("NOTIFICATIONS")).findAny().orElse(null);

                    //USUARIO NUNCA A DADO PERMISOS POP UP NOTIFICACIONES DENIED
                    if (permissionDenied == null) {
                        msgAskPermission = null;
                        typePermission = 18; //notificaciones
                        permissions.add("NOTIFICATIONS");
                    } else {

                        //Solo se pregunta si estamos logeados y han pasado los días para volver a preguntar
                        if (Utilities.getAccessToken() != null) {
                            // Worked example: last asked 10 days ago with a 7-day wait gives 10 >=
                            // 7, so the explanation dialog and the request follow. Last asked 5
                            // days ago gives 5 < 7, and nothing is asked this time.
                            long diff = System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(permissionDenied.getLastDateAskForPermission()).getTime();
                            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= permissionDenied.getNumDaysForAskAgain()) {
                                msgAskPermission = "No tienes activado el permiso para mostrar notificaciones.\n\n" +
                                        "Talrinia necesita este permiso para mantenerte informado cuando otro usuario te escriba un chat o cuando recibas una solicitud/aceptación de alquiler, entre otros eventos.\n\n" +
                                        "Si deseas activarlo puedes hacerlo desde los ajustes del dispositivo o cuando te lo solicite la aplicación.";
                                typePermission = 18;
                                permissions.add("NOTIFICATIONS");
                            }
                        }

                    }
                } else if (Utilities.permisoNotification(getActivity()) && !Utilities.permisoUbicacion(getActivity())) {

                    // Case where only location is missing. Unlike notifications, location is asked
                    // again after its wait without requiring a logged-in user.
                    listPermissionsDenied = Utilities.getListLasTimePermissionsDenied();
                    permissionDenied = listPermissionsDenied.stream().filter(p -> p.getPermission().equals("UBICACIÓN")).findAny().orElse(null);

                    //USUARIO NUNCA A DADO PERMISOS UBICACION DENIED
                    if (permissionDenied == null) {
                        typePermission = 2; //ubicación
                        permissions.add("UBICACIÓN");
                    } else {
                        long diff = System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(permissionDenied.getLastDateAskForPermission()).getTime();
                        if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) >= permissionDenied.getNumDaysForAskAgain()) {
                            msgAskPermission = "No tienes activado el permiso de acceso a la ubicación.\n\n" +
                                    "Talrinia usa este permiso para mostrarte las prendas más cercanas a ti.\n\n" +
                                    "Si deseas activarlo puedes hacerlo desde los ajustes del dispositivo o cuando te lo solicite la aplicación.";
                            typePermission = 2;
                            permissions.add("UBICACIÓN");
                        }
                    }
                } else {
                    //Ninguno de los dos permisos está activo
                    PermissionDenied notificationDenied = Utilities.getListLasTimePermissionsDenied().stream().filter(p -> p.getPermission().equals("NOTIFICATIONS")).findAny().orElse(null);
                    // Case where both are missing. Each denial entry is looked up separately, and
                    // null means that permission was never denied.
                    PermissionDenied locationDenied = Utilities.getListLasTimePermissionsDenied().stream().filter(p -> p.getPermission().equals("UBICACIÓN")).findAny().orElse(null);

                    // Neither was denied before, so both are requested together as code 19 with no
                    // explanation dialog.
                    if (notificationDenied == null && locationDenied == null) {
                        typePermission = 19; //ubicación y notificaciones
                        permissions.add("NOTIFICATIONS");
                        permissions.add("UBICACIÓN");
                    } else if (notificationDenied == null) {
                        //Solo se denegó la ubicación
                        if (TimeUnit.DAYS.convert(System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(locationDenied.getLastDateAskForPermission()).getTime(), TimeUnit.MILLISECONDS) < locationDenied.getNumDaysForAskAgain()) {
                            // Only location was denied and its wait is still running, so only
                            // notifications are requested, directly and whether or not the user is
                            // logged in.
                            typePermission = 18;
                            permissions.add("NOTIFICATIONS");
                        } else {
                            // The location wait has passed. Location is always asked;
                            // notifications are added only for a logged-in user, which changes the
                            // text and the code from 2 to 19.
                            permissions.add("UBICACIÓN");
                            if (Utilities.getAccessToken() == null) {
                                msgAskPermission = "No tienes activado el permiso de acceso a la ubicación.\n\n" +
                                        "Talrinia usa este permiso para mostrarte las prendas más cercanas a ti.\n\n" +
                                        "Si deseas activarlo puedes hacerlo desde los ajustes del dispositivo o cuando te lo solicite la aplicación.";
                                typePermission = 2;
                            } else {
                                permissions.add("NOTIFICATIONS");
                                msgAskPermission = "No tienes activado el permiso de acceso a la ubicación. Talrinia usa este permiso para mostrarte las prendas más cercanas a ti.\n" +
                                        "Además, no tienes activado el permiso para mostrar notificaciones. Talrinia necesita este permiso para mantenerte informado cuando otro usuario te escriba un chat o cuando recibas una solicitud/aceptación de alquiler, entre otros eventos.\n" +
                                        "Si deseas activar alguno de estos permisos, puedes hacerlo desde los ajustes del dispositivo o cuando te lo solicite la aplicación.";
                                typePermission = 19;
                            }
                        }
                    } else if (locationDenied != null) {
                        //Se denegaron los dos permisos
                        if (TimeUnit.DAYS.convert(System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(locationDenied.getLastDateAskForPermission()).getTime(), TimeUnit.MILLISECONDS) >= locationDenied.getNumDaysForAskAgain()
                                && TimeUnit.DAYS.convert(System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(notificationDenied.getLastDateAskForPermission()).getTime(), TimeUnit.MILLISECONDS) >= notificationDenied.getNumDaysForAskAgain()) {
                            // Both were denied and both waits have passed, so both are asked with
                            // the combined text and no login check. Otherwise the branches below
                            // try location alone, then notifications alone for a logged-in user.
                            // If no wait has passed, nothing is asked.
                            permissions.add("UBICACIÓN");
                            permissions.add("NOTIFICATIONS");
                            msgAskPermission = "No tienes activado el permiso de acceso a la ubicación. Talrinia usa este permiso para mostrarte las prendas más cercanas a ti.\n" +
                                    "Además, no tienes activado el permiso para mostrar notificaciones. Talrinia necesita este permiso para mantenerte informado cuando otro usuario te escriba un chat o cuando recibas una solicitud/aceptación de alquiler, entre otros eventos.\n" +
                                    "Si deseas activar alguno de estos permisos, puedes hacerlo desde los ajustes del dispositivo o cuando te lo solicite la aplicación.";
                            typePermission = 19;
                        } else if (TimeUnit.DAYS.convert(System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(locationDenied.getLastDateAskForPermission()).getTime(), TimeUnit.MILLISECONDS) >= locationDenied.getNumDaysForAskAgain()) {
                            permissions.add("UBICACIÓN");
                            msgAskPermission = "No tienes activado el permiso de acceso a la ubicación.\n\n" +
                                    "Talrinia usa este permiso para mostrarte las prendas más cercanas a ti.\n\n" +
                                    "Si deseas activarlo puedes hacerlo desde los ajustes del dispositivo o cuando te lo solicite la aplicación.";
                            typePermission = 2;
                        } else if (Utilities.getAccessToken() != null && TimeUnit.DAYS.convert(System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(notificationDenied.getLastDateAskForPermission()).getTime(), TimeUnit.MILLISECONDS) >= notificationDenied.getNumDaysForAskAgain()) {
                            permissions.add("NOTIFICATIONS");
                            msgAskPermission = "No tienes activado el permiso para mostrar notificaciones.\n\n" +
                                    "Talrinia necesita este permiso para mantenerte informado cuando otro usuario te escriba un chat, cuando recibas una solicitud o aceptación de alquiler, entre otros eventos.\n\n" +
                                    "Si deseas activarlo puedes hacerlo desde los ajustes del dispositivo o cuando te lo solicite la aplicación.";
                            typePermission = 18;
                        }
                    } else {
                        //Solo se denegaron las notificaciones
                        if (TimeUnit.DAYS.convert(System.currentTimeMillis() - Utilities.getDateFromStringYYYYMMDD(notificationDenied.getLastDateAskForPermission()).getTime(), TimeUnit.MILLISECONDS) < notificationDenied.getNumDaysForAskAgain()) {
                            // Only notifications were denied and their wait is still running, so
                            // location is requested directly with code 2.
                            typePermission = 2;
                            permissions.add("UBICACIÓN");
                        } else {
                            // The notification wait has passed. This follows the same pattern as
                            // the location-only case above: location is always asked, and
                            // notifications only when the user is logged in.
                            permissions.add("UBICACIÓN");
                            if (Utilities.getAccessToken() == null) {
                                msgAskPermission = "No tienes activado el permiso de acceso a la ubicación.\n\n" +
                                        "Talrinia usa este permiso para mostrarte las prendas más cercanas a ti.\n\n" +
                                        "Si deseas activarlo puedes hacerlo desde los ajustes del dispositivo o cuando te lo solicite la aplicación.";
                                typePermission = 2;
                            } else {
                                permissions.add("NOTIFICATIONS");
                                msgAskPermission = "No tienes activado el permiso de acceso a la ubicación. Talrinia usa este permiso para mostrarte las prendas más cercanas a ti.\n" +
                                        "Además, no tienes activado el permiso para mostrar notificaciones. Talrinia necesita este permiso para mantenerte informado cuando otro usuario te escriba un chat o cuando recibas una solicitud/aceptación de alquiler, entre otros eventos.\n" +
                                        "Si deseas activar alguno de estos permisos, puedes hacerlo desde los ajustes del dispositivo o cuando te lo solicite la aplicación.";
                                typePermission = 19;
                            }
                        }
                    }
                }

                if (msgAskPermission != null) { //Se esta mostrando un mensaje de advertencia y luego se pide los permisos

                    if (!isFinishing()) { //si por casualidad se ha cerrado la app

                        // Copied into an effectively final local because the lambda below cannot
                        // capture typePermission, which is reassigned above.
                        int finalTypePermission = typePermission;

                        // Aceptar requests the collected permissions. Dismissing the dialog any
                        // other way requests nothing and leaves the denial dates unchanged, so the
                        // same prompt can appear on the next check.
                        Dialog alert = new MaterialAlertDialogBuilder(getActivity())
                                .setTitle("Información")
                                .setMessage(msgAskPermission)
                                .setPositiveButton("Aceptar", (dialog, which) -> {
                                    if (permissions.size() > 0) {
                                        pedirPermisosAplicacion(permissions, finalTypePermission);
                                    }
                                    dialog.cancel();
                                })
                                .create();
                        alert.show();


                    }
                } else if (permissions.size() > 0) {
                    // With no message, as on a first ask, the system dialog appears straight away.
                    // An empty list means no wait has run out, and nothing is requested.
                    pedirPermisosAplicacion(permissions, typePermission);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    /**
     * Records the outcome of the prompts started by checkPermissionsNecesaryForApp in the denial
     * list. The outcome is read from the current grant state through Utilities, not from
     * grantResults. A granted permission loses its entry, a first denial adds an entry dated
     * today, and a repeated denial sets today's date and multiplies the wait by the entry's
     * factor. Other request codes, such as 1 from the camera and storage prompt, skip this and
     * only log.
     */
    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try{
            //18 notificaciones, 2 ubicación, 19 ubicación y notificaciones
            if (requestCode == 18 || requestCode == 2 || requestCode == 19) {
                // The whole list is loaded once here and saved once at the end, so the changes for
                // both permissions under code 19 land in a single write.
                ArrayList<PermissionDenied> listPermissionsDenied = Utilities.getListLasTimePermissionsDenied();
                if (requestCode == 18 || requestCode == 19) {
                    PermissionDenied permissionDenied = Utilities.getListLasTimePermissionsDenied().stream().filter(p -> p.getPermission().equals("NOTIFICATIONS")).findAny().orElse(null);
                    if (Utilities.permisoNotification(getActivity())) {
                        if (permissionDenied != null) {
                            listPermissionsDenied.remove(permissionDenied);
                        }
                    } else {
                        //permiso notification denied
                        if (permissionDenied != null) {
                            // Repeated denial: if the wait is 3 days and the factor is 2, the next
                            // ask is 6 days after today, then 12 after the following denial, so
                            // prompts become less frequent.
                            listPermissionsDenied.stream().filter(p -> p.getPermission().equals("NOTIFICATIONS")).findAny().ifPresent(p -> {
                                p.setLastDateAskForPermission(Utilities.getFechaLocalyyyyMMdd());    //Apuntamos la fecha actual
                                p.setNumDaysForAskAgain(p.getNumDaysForAskAgain() * p.getNumDaysMultiplyFactor()); //dias para preguntar de nuevo multiplicado por el número del factor.
                            });
                        } else {
                            // First denial: a new entry dated today is appended to the list.
                            listPermissionsDenied.add(new PermissionDenied("NOTIFICATIONS", Utilities.getFechaLocalyyyyMMdd()));
                        }
                    }
                }
                if (requestCode == 2 || requestCode == 19) {

                    // Location follows the same three outcomes as notifications above. Under code
                    // 19 both blocks run on the same list.
                    PermissionDenied permissionDenied = Utilities.getListLasTimePermissionsDenied().stream().filter(p -> p.getPermission().equals("UBICACIÓN")).findAny().orElse(null);
                    if (Utilities.permisoUbicacion(getActivity())) {
                        if (permissionDenied != null) {
                            listPermissionsDenied.remove(permissionDenied);
                        }
                    } else {
                        //permiso ubicación denied
                        if (permissionDenied != null) {
                            listPermissionsDenied.stream().filter(p -> p.getPermission().equals("UBICACIÓN")).findAny().ifPresent(p -> {
                                p.setLastDateAskForPermission(Utilities.getFechaLocalyyyyMMdd());    //Apuntamos la fecha actual
                                p.setNumDaysForAskAgain(p.getNumDaysForAskAgain() * p.getNumDaysMultiplyFactor()); //dias para preguntar de nuevo multiplicado por el número del factor.
                            });
                        } else {
                            listPermissionsDenied.add(new PermissionDenied("UBICACIÓN", Utilities.getFechaLocalyyyyMMdd()));
                        }
                    }
                }
                Utilities.putListLasTimePermissionsDenied(listPermissionsDenied);
            }
            Log.d("TALRINIA-LOG","--------------  FINISH CHECK PERMISSIONS -------------------------" );
            Log.d("TALRINIA-LOG","PERMISO NOTIFICACIONES -> " + ((Utilities.permisoNotification(getActivity())) ? " OTORGADO " : " NO OTORGADO"));
            Log.d("TALRINIA-LOG","PERMISO UBICACION -> " + ((Utilities.permisoUbicacion(getActivity())) ? " OTORGADO " : " NO OTORGADO"));
            Log.d("TALRINIA-LOG","LIST PERMISSIONS DENIED" + new Gson().toJson(Utilities.getListLasTimePermissionsDenied()));
            Log.d("TALRINIA-LOG","-------------- ---------------------------------------------------" );
            Log.d("TALRINIA-LOG", "------------------------------------------------------------------" );


        }catch (Exception e){
            // The recorded exception is a new one with a fixed message, so Crashlytics gets this
            // method's name but not the original cause or stack trace.
            FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error en onRequestPermissionsResult"));
        }
    }



    /**
     * Sends the same updateUserExtra request as wsUpdateUserExtraPHP, but a successful response
     * stores no date here, so checkHaveToUpdateUserExtras still sees the previous date afterwards.
     * A 401 is not recorded. Any other error status is thrown as a RuntimeException inside the
     * try, so it is recorded in Crashlytics.
     */
    public void wsUpdateUserExtraWS(UserExtra userExtra){

        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<UserExtra> call = apiService.updateUserExtra(userExtra);
        call.enqueue(new Callback<UserExtra>() {
            @Override
            public void onResponse(@NonNull Call<UserExtra> call, @NonNull Response<UserExtra> response) {
                try{
                    if (response.isSuccessful()) {

                    }else{  //Error genérico
                        if (response.code() != HttpURLConnection.HTTP_UNAUTHORIZED){
                            throw new RuntimeException("Error desconocido al actualizar los datos del usuario" + response.toString());
                        }
                    }

                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserExtra> call, @NonNull Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }


    /**
     * Asynchronous: enqueue returns at once, and the Retrofit callbacks come back on the Android
     * main thread. Only a successful response stores today's date, which stops
     * checkHaveToUpdateUserExtras from sending again until a new day.
     */
    public void wsUpdateUserExtraPHP(UserExtra userExtra){

        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<UserExtra> call = apiService.updateUserExtra(userExtra);
        call.enqueue(new Callback<UserExtra>() {
            @Override
            public void onResponse(@NonNull Call<UserExtra> call, @NonNull Response<UserExtra> response) {
                try{
                    if (response.isSuccessful()) {
                        // Today's date as yyyyMMdd text, the same format that
                        // checkHaveToUpdateUserExtras parses.
                        Utilities.putLasTimeUpdateUserExtra(Utilities.getFechaLocalyyyyMMdd());
                    }else{  //Error genérico
                        // A 401 is not recorded. Every other failure code is thrown and caught
                        // just below, so it reaches Crashlytics with the response text.
                        if (response.code() != HttpURLConnection.HTTP_UNAUTHORIZED){
                            throw new RuntimeException("Error desconocido al actualizar los datos del usuario" + response.toString());
                        }
                    }

                }catch (Exception e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserExtra> call, @NonNull Throwable t) {
                // Network failures and conversion errors arrive here. The date is not updated, so
                // the send is tried again when checkHaveToUpdateUserExtras next runs.
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }


    //Permite comprobar si los Google Play Services están disponibles en el dispositivo,
    //y si el error tiene solución se muestra el diálogo para resolverlo.
    public boolean isServicesOK() {
        // Returns true only when Play Services report SUCCESS. For a user-resolvable error it
        // shows the Play Services error dialog, with 5 passed as its request code, and still
        // returns false. A non-resolvable error simply returns false.
        Log.d("TALRINIA-LOG", "isServicesOK: checking google services version");
        int available = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
        if (available == ConnectionResult.SUCCESS) {
            //everything is fine and the user can make map requests
            Log.d("TALRINIA-LOG", "isServicesOK: Google Play Services is working");
            return true;
        } else if (GoogleApiAvailability.getInstance().isUserResolvableError(available)) {
            //an error occured but we can resolve it
            Log.d("TALRINIA-LOG", "isServicesOK: an error occured but we can fix it");
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), available, 5);
            if (dialog != null) {
                dialog.show();
            }
        }
        return false;
    }


    /**
     * Static, so it works on any view. The view is measured for its natural height, shrunk to 1 px
     * and made visible, then grown frame by frame to that height. On the final frame the height
     * becomes WRAP_CONTENT, so later content changes can resize the view.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // interpolatedTime runs from 0 to 1. For example, a 300 px target at 0.5 gives a
                // height of 150 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true declares that the animation changes the view's bounds, which goes
                // with the requestLayout on each frame.
                return true;
            }
        };

        // 3ms por dp
        a.setDuration((int) (3 * targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        // Duration example: 300 px on a density-2 screen is 150 dp, so 3 * 300 / 2 = 450 ms.
        // Taller views open proportionally more slowly.
        v.startAnimation(a);
    }


    /**
     * Does nothing for a view that is already GONE. It starts from getMeasuredHeight, so the view
     * must have been measured already. The view shrinks by the interpolated fraction and is set to
     * GONE on the last frame instead of reaching 0. The layout height keeps its last value, and
     * expand sets it again before the view is reused.
     */
    public static void collapse(final View v) {
        if(v.getVisibility() != View.GONE) {
            final int initialHeight = v.getMeasuredHeight();
            Animation a = new Animation() {
                @Override
                public void applyTransformation(float interpolatedTime, Transformation t) {
                    if (interpolatedTime == 1) {
                        v.setVisibility(View.GONE);
                    } else {
                        // For example, initialHeight 200 at interpolatedTime 0.25 gives 200 - 50 =
                        // 150 px.
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // 3ms por dp
            a.setDuration((int) (3 * initialHeight / v.getContext().getResources().getDisplayMetrics().density));
            // Uses the same 3 ms-per-dp rule as expand, based on the starting height.
            v.startAnimation(a);
        }
    }

    //****************** ANALYTICS FIREBASE AND FACEBOOK *************************//

    public void registerFirebaseEventScreenView(String screen_name) {
        // Logs own_screen_view to both services and is called from onResume with the class name.
        // User data goes only into the Facebook bundle, because
        // configureFirebaseFacebookAnalyticsUser gives Firebase the same data as user properties.
        // putAll then adds screen_class to the Facebook bundle.
        try {

            //Creamos dos bundles, uno para facebook y otro para firebase.
            Bundle bundleFirebase = new Bundle();
            Bundle bundleFacebook = new Bundle();

            configureFirebaseFacebookAnalyticsUser(Utilities.getUserProfile(), bundleFacebook); //Obtenemos los datos del usuario o se ponen los datos por defecto.
            //screen_class - name of the screen class
            bundleFirebase.putString("screen_class", screen_name);
            //Agregamos los datos firebase tb en el bundle de facebook
            bundleFacebook.putAll(bundleFirebase);

            // If the Firebase call throws, for example when onCreate has not run, the Facebook
            // call is skipped and the exception goes to manageException.
            firebaseAnalytics.logEvent("own_screen_view", bundleFirebase);
            facebookAnalytics.logEvent("own_screen_view", bundleFacebook);

        }catch (Exception e){
            manageException(e);
        }
    }

    /**
     * Logs an on_click event, plus event_name when one is given, using the same two bundles. The
     * runtime type of extraData selects a filler, and the first matching branch wins. A null or
     * unmatched extraData adds nothing, and a String is stored as-is under extra_data.
     */
    public void registerFirebaseEventClick(String screen_name, String view_clicked, Object extraData, String event_name) {
        try {
            //Creamos dos bundles, uno para facebook y otro para firebase.
            Bundle bundleFirebase = new Bundle();
            Bundle bundleFacebook = new Bundle();

            configureFirebaseFacebookAnalyticsUser(Utilities.getUserProfile(), bundleFacebook); //Obtenemos los datos del usuario o se ponen los datos por defecto.

            //extra_data - datos según el tipo de objeto
            if (extraData instanceof Category) {
                addCategoryDataToBundle(bundleFirebase, (Category) extraData);
            } else if (extraData instanceof Product) {
                addProductDataToBundle(bundleFirebase, (Product) extraData);
            } else if (extraData instanceof FieldDatum) {
                addFieldDatumDataToBundle(bundleFirebase, (FieldDatum) extraData, null);
            }else if (extraData instanceof String) { //si es un extra
                // For a String extraData, that text is stored under extra_data.
                bundleFirebase.putString("extra_data", (String) extraData);
            } else if (extraData instanceof Chat) {
                addChatDataToBundle(bundleFirebase, (Chat) extraData);
            } else if (extraData instanceof Owner) {
                addOwnerDataToBundle(bundleFirebase, (Owner) extraData);
            } else if (extraData instanceof RentBail) {
                addBailDataToBundle(bundleFirebase, (RentBail) extraData);
            } else if (extraData instanceof Rent) {
                addRentDataToBundle(bundleFirebase, (Rent) extraData);
            } else if (extraData instanceof RentAssessment) {
                addAssessmentsDataToBundle(bundleFirebase, (RentAssessment) extraData);
            } else if (extraData instanceof RentProblem) {
                addRentProblemDataToBundle(bundleFirebase, (RentProblem) extraData);
            } else if (extraData instanceof ReportUser) {
                addReportUserDataToBundle(bundleFirebase, (ReportUser) extraData);
            } else if (extraData instanceof ReportProduct) {
                addReportProductDataToBundle(bundleFirebase, (ReportProduct) extraData);
            } else if (extraData instanceof ProductSearchTO) {
                addProductSearchTODataToBundle(bundleFirebase, (ProductSearchTO) extraData);
            }

            //view_clicked
            bundleFirebase.putString("view_clicked", view_clicked);
            //screen_class - name of the screen class
            bundleFirebase.putString("screen_class", screen_name);
            //Agregamos los datos firebase tb en el bundle de facebook
            bundleFacebook.putAll(bundleFirebase);
            //*** Eventos para Firebase y Facebook *****/
            firebaseAnalytics.logEvent("on_click", bundleFirebase);
            // putAll copies every event key into the Facebook bundle after the user keys, so a key
            // in both takes the event's value. For example, a ReportUser writes user_id, which
            // then replaces the current user's id in the Facebook bundle.
            facebookAnalytics.logEvent("on_click", bundleFacebook);

            //*****Eventos Personalizados de Talrinia para Firebase y Facebook*******////
            if (event_name != null) {
                // The custom event reuses exactly the same bundles, so it carries every key that
                // on_click has.
                firebaseAnalytics.logEvent(event_name, bundleFirebase);
                facebookAnalytics.logEvent(event_name, bundleFacebook);

                //Si es publicar un producto y además es el primero entonces se manda este evento especial.
                if (event_name.equals("publish_item")) { //ITEM PRODUCT PUBLISHED
                    // publish_item_first is logged in addition to publish_item, and only when
                    // extraData is a Product whose isFirst() is true.
                    if (extraData != null && extraData instanceof Product && ((Product) extraData).isFirst()) {
                        firebaseAnalytics.logEvent("publish_item_first", bundleFirebase);
                        facebookAnalytics.logEvent("publish_item_first", bundleFacebook);
                    }
                }
            }

        } catch (Exception e) {
            manageException(e);
        }

    }

    /**
     * Logs login with the mode's toString stored as registration_mode. A null mode throws inside
     * the try, so no login event is sent, although the user properties have already been set.
     */
    public void registerFirebaseEventLogin(String screen_name, RegistrationMode mode) {
        try{
            //Creamos dos bundles, uno para facebook y otro para firebase.
            Bundle bundleFirebase = new Bundle();
            Bundle bundleFacebook = new Bundle();

            configureFirebaseFacebookAnalyticsUser(Utilities.getUserProfile(), bundleFacebook); //Obtenemos los datos del usuario o se ponen los datos por defecto.
            //screen_class - name of the screen class
            bundleFirebase.putString("screen_class", screen_name);
            //registration_mode - mode registration
            bundleFirebase.putString("registration_mode", mode.toString());
            //Agregamos los datos firebase tb en el bundle de facebook
            bundleFacebook.putAll(bundleFirebase);

            firebaseAnalytics.logEvent("login", bundleFirebase);
            facebookAnalytics.logEvent("login", bundleFacebook);

        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Does not go through configureFirebaseFacebookAnalyticsUser. The email becomes the Firebase
     * user id and the user is marked as not logged in. Any mode other than GOOGLE is sent as
     * "TALRINIA", and a null email becomes the text "null".
     */
    public void registerFirebaseEventRegister(String screen_name, String emailUser, RegistrationMode mode) {
        try{
            Bundle bundleFirebase = new Bundle();
            Bundle bundleFacebook = new Bundle();

            // user_id
            firebaseAnalytics.setUserId(String.valueOf(emailUser));
            //user_logued_in - false
            firebaseAnalytics.setUserProperty("user_logued_in", "no");
            //so
            firebaseAnalytics.setUserProperty("so", "ANDROID");
            //so_version
            firebaseAnalytics.setUserProperty("so_version", "ANDROID - " + Build.VERSION.RELEASE);


            // The Facebook bundle copies the Firebase user properties by hand, because Facebook
            // receives them as event parameters.
            bundleFacebook.putString("user_id", String.valueOf(emailUser));
            bundleFacebook.putString("user_logued_in", "no");
            bundleFacebook.putString("so", "ANDROID");
            bundleFacebook.putString("so_version", "ANDROID - " + Build.VERSION.RELEASE);


            //screen_class - name of the screen class
            bundleFirebase.putString("screen_class", screen_name);
            //registration_mode - mode registration
            bundleFirebase.putString("registration_mode", (mode == RegistrationMode.GOOGLE) ? "GOOGLE" : "TALRINIA");
            //Agregamos los datos firebase tb en el bundle de facebook
            bundleFacebook.putAll(bundleFirebase);

            // sign_up carries screen_class and registration_mode plus the copied user keys. No
            // Crashlytics keys are set here.
            firebaseAnalytics.logEvent("sign_up", bundleFirebase);
            facebookAnalytics.logEvent("sign_up", bundleFacebook);

        }catch (Exception e) {
            manageException(e);
        }

    }

    /**
     * Marks the user as logged out in the Firebase properties and in the Facebook bundle, with no
     * user id, then logs forgot_password_request with screen_class. It reads no profile and sets
     * no Crashlytics keys.
     */
    public void registerFirebaseEventForgotPasswordRequest(String screen_name) {
        try{
            Bundle bundleFirebase = new Bundle();
            Bundle bundleFacebook = new Bundle();


            //user_logued_in - false
            firebaseAnalytics.setUserProperty("user_logued_in", "no");
            //so
            firebaseAnalytics.setUserProperty("so", "ANDROID");
            //so_version
            firebaseAnalytics.setUserProperty("so_version", "ANDROID - " + Build.VERSION.RELEASE);


            bundleFacebook.putString("user_logued_in", "no");
            bundleFacebook.putString("so", "ANDROID");
            bundleFacebook.putString("so_version", "ANDROID - " + Build.VERSION.RELEASE);


            //screen_class - name of the screen class
            bundleFirebase.putString("screen_class", screen_name);
            //Agregamos los datos firebase tb en el bundle de facebook
            bundleFacebook.putAll(bundleFirebase);

            firebaseAnalytics.logEvent("forgot_password_request", bundleFirebase);
            facebookAnalytics.logEvent("forgot_password_request", bundleFacebook);

        }catch (Exception e) {
            manageException(e);
        }

    }

    /**
     * Reads the stored profile when it runs: called before the profile is cleared, the event
     * carries the user id, and called afterwards it is sent as logged out. The mode goes under the
     * registration_mode key, and no screen_class is added.
     */
    public void registerFirebaseEventLogOut(String mode) {
        try{
            //Creamos dos bundles, uno para facebook y otro para firebase.
            Bundle bundleFirebase = new Bundle();
            Bundle bundleFacebook = new Bundle();

            configureFirebaseFacebookAnalyticsUser(Utilities.getUserProfile(), bundleFacebook); //Obtenemos los datos del usuario o se ponen los datos por defecto.
            //signoff_mode - mode signoff
            bundleFirebase.putString("registration_mode", mode);
            //Agregamos los datos firebase tb en el bundle de facebook
            bundleFacebook.putAll(bundleFirebase);

            firebaseAnalytics.logEvent("logout", bundleFirebase);
            facebookAnalytics.logEvent("logout", bundleFacebook);

        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Logs access_product with the product's fields and screen_class. A null product makes
     * addProductDataToBundle throw, and that helper records the exception itself, so the event is
     * still sent with only screen_class.
     */
    public void registerFirebaseEventAccessProduct(String screen_name, Product product){
        try {
            Bundle bundleFirebase = new Bundle();
            Bundle bundleFacebook = new Bundle();

            configureFirebaseFacebookAnalyticsUser(Utilities.getUserProfile(), bundleFacebook); //Obtenemos los datos del usuario o se ponen los datos por defecto.
            addProductDataToBundle(bundleFirebase, product);
            //screen_class - name of the screen class
            bundleFirebase.putString("screen_class", screen_name);

            //Agregamos los datos firebase tb en el bundle de facebook
            bundleFacebook.putAll(bundleFirebase);

            firebaseAnalytics.logEvent("access_product", bundleFirebase);
            facebookAnalytics.logEvent("access_product", bundleFacebook);
        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Sends the current user's identity to Crashlytics and Firebase and, when bundle is non-null,
     * copies it into that Facebook bundle. A null profile marks the user as logged out with "no"
     * and does not clear the user id. A profile sets the user id and the visual name, with
     * logged-in set to "si". cambiarPantalla calls this with a null bundle on the way to the login
     * screen.
     */
    public void configureFirebaseFacebookAnalyticsUser(Profile userProfile, Bundle bundle){
        try{

            if (userProfile == null){
                FirebaseCrashlytics.getInstance().setCustomKey("user_logued_in", "no");
                //user_logued_in - false
                firebaseAnalytics.setUserProperty("user_logued_in", "no");
                //so
                firebaseAnalytics.setUserProperty("so", "ANDROID");
                //so_version
                firebaseAnalytics.setUserProperty("so_version", "ANDROID - " + Build.VERSION.RELEASE);
                //Para facebook
                if (bundle != null) {
                    bundle.putString("user_logued_in", "no");
                }
                if (bundle != null) {
                    bundle.putString("so", "ANDROID");
                }
                if (bundle != null) {
                    bundle.putString("so_version", "ANDROID - " + Build.VERSION.RELEASE);
                }
            }else{
                // String.valueOf turns a null id or name into the text "null" instead of throwing.
                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(userProfile.getUserId()));
                FirebaseCrashlytics.getInstance().setCustomKey("user_name", String.valueOf(userProfile.getVisualName()));
                FirebaseCrashlytics.getInstance().setCustomKey("user_logued_in", "si");
                // user_id
                firebaseAnalytics.setUserId(String.valueOf(userProfile.getUserId()));
                //user_logued_in - true
                firebaseAnalytics.setUserProperty("user_logued_in", "si");
                //so
                firebaseAnalytics.setUserProperty("so", "ANDROID");
                //so_version
                firebaseAnalytics.setUserProperty("so_version", "ANDROID - " + Build.VERSION.RELEASE);

                if (bundle != null) {
                    bundle.putString("user_id", String.valueOf(userProfile.getUserId()));
                }
                if (bundle != null) {
                    bundle.putString("user_logued_in", "si");
                }
                if (bundle != null) {
                    bundle.putString("so", "ANDROID");
                }
                if (bundle != null) {
                    bundle.putString("so_version", "ANDROID - " + Build.VERSION.RELEASE);
                }
            }

        }catch (Exception e){
            manageException(e);
        }
    }

    /**
     * The only filler that returns early on a null object; the others rely on their try block
     * instead.
     */
    public final void addCategoryDataToBundle(Bundle bundle, Category category){
        if (category == null) {
            return;
        }
        try {
            bundle.putLong("category_id", category.getId());
            bundle.putString("category_name", category.getName());
        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Adds the id and name, the daily and bail prices when present, one indexed key per field
     * datum, and the favourite and first flags as "true" or "false" text. If a step fails, the
     * keys already written stay and the rest are skipped.
     */
    public final void addProductDataToBundle(Bundle bundle, Product product){
        try {
            bundle.putLong("product_id", product.getId());
            bundle.putString("product_name", product.getName());
            //solo se pueden meter num o texto simple.
            if (product.getPriceDay() != null) {
                bundle.putDouble("product_price", product.getPriceDay());
            }
            if (product.getPriceBail() != null ) {
                bundle.putDouble("product_price_bail", product.getPriceBail());
            }

            // Field data become fieldDatum_id_0, fieldDatum_id_1 and so on, in list order. For
            // example, three data add three keys.
            if (product.getFieldsWithDatas() != null && !product.getFieldsWithDatas().getFieldsDatums().isEmpty()) {
                int i = 0;
                for (FieldDatum fieldDatum : product.getFieldsWithDatas().getFieldsDatums()) {
                    addFieldDatumDataToBundle(bundle, fieldDatum, i);
                    i++;
                }
            }

            if (product.getFavorite() != null) {
                // Booleans are stored as text, following the note above. A null flag adds no key.
                bundle.putString("product_is_favourite", (product.getFavorite()) ? "true" : "false");
            }
            if (product.isFirst() != null) {
                bundle.putString("product_is_first", (product.isFirst()) ? "true" : "false");
            }

        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Copies each search filter that is set, and a null filter adds no key. The category goes
     * through addCategoryDataToBundle and the address through addAddressToDataBundle, so their
     * keys match those of other events.
     */
    public final void addProductSearchTODataToBundle(Bundle bundle, ProductSearchTO productSearchTO){
        try {

            if (productSearchTO.getUserId() != null) {
                bundle.putLong("owner_id", productSearchTO.getUserId());
            }
            if (productSearchTO.getLikeNameOrDescription() != null) {
                bundle.putString("like_name_description", productSearchTO.getLikeNameOrDescription());
            }
            if (productSearchTO.getCategory() != null) {
                addCategoryDataToBundle(bundle, productSearchTO.getCategory());
            }

            int i = 0;
            // getListFieldDatum() must not be null here. A null list throws, and the price,
            // location, distance and sort keys after it are skipped.
            for (FieldDatum fieldDatum : productSearchTO.getListFieldDatum()) {
                addFieldDatumDataToBundle(bundle, fieldDatum, i);
                i++;
            }

            if (productSearchTO.getPriceMin() != null) {
                bundle.putInt("price_min", productSearchTO.getPriceMin());
            }
            if (productSearchTO.getPriceMax() != null) {
                bundle.putInt("price_max", productSearchTO.getPriceMax());
            }
            if (productSearchTO.getAddress() != null) {
                addAddressToDataBundle(bundle, productSearchTO.getAddress());
            }
            if (productSearchTO.getLatitude() != null) {
                bundle.putDouble("latitude", productSearchTO.getLatitude());
            }
            if (productSearchTO.getLongitude() != null) {
                bundle.putDouble("longitude", productSearchTO.getLongitude());
            }
            if (productSearchTO.getDistanceMax() != null) {
                bundle.putInt("distance_max", productSearchTO.getDistanceMax());
            }

            // All three checks write the same sort key, so the last non-null one wins: price over
            // distance over created date. For example, a sort with distance ASC and price DESC
            // records price_desc. Any value other than exactly ASC maps to the _desc form.
            if (productSearchTO.getSort() != null) {
                if (productSearchTO.getSort().getCreatedDate() != null) {
                    bundle.putString("sort", (productSearchTO.getSort().getCreatedDate().equals("ASC")) ? "created_date_asc" : "created_date_desc");
                }
                if (productSearchTO.getSort().getDistance() != null) {
                    bundle.putString("sort", (productSearchTO.getSort().getDistance().equals("ASC")) ? "distance_asc" : "distance_desc");
                }
                if (productSearchTO.getSort().getPriceDay() != null) {
                    bundle.putString("sort", (productSearchTO.getSort().getPriceDay().equals("ASC")) ? "price_asc" : "price_desc");
                }
            }

        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * A null address field is stored as a null string in the Bundle rather than skipped. A null
     * address throws and is recorded.
     */
    public final void addAddressToDataBundle(Bundle bundle, Address address){
        try {
            bundle.putString("address_complete", address.getAddressComplete());
            bundle.putString("locality", address.getLocality());
            bundle.putString("postal_code", address.getPostalCode());
        }catch (Exception e) {
            manageException(e);
        }

    }

    /**
     * i selects the key: null gives fieldDatum_id, as for a single datum from a click, and 2 gives
     * fieldDatum_id_2, as for the third datum in a list.
     */
    public final void addFieldDatumDataToBundle(Bundle bundle, FieldDatum fieldDatum, Integer i){
        try {
            bundle.putLong("fieldDatum_id" + (( i != null) ? "_" + i: ""), fieldDatum.getId());
        }catch (Exception e){
            manageException(e);
        }
    }

    /**
     * Every field is optional and checked. The chat_id, owner_id, product_id and product_name keys
     * use the same names as the owner, product and rent fillers.
     */
    public final void addChatDataToBundle(Bundle bundle, Chat chat){
        try {
            if (chat.getId() != null) {
                bundle.putLong("chat_id", chat.getId());
            }
            if (chat.getInterestedUserId() != null) {
                bundle.putLong("chat_interested_user_id", chat.getInterestedUserId());
            }
            if (chat.getOwnerUserId() != null) {
                bundle.putLong("owner_id", chat.getOwnerUserId());
            }
            if (chat.getInterestedUsername() != null) {
                bundle.putString("chat_interested_user_name", chat.getInterestedUsername());
            }
            if (chat.getOwnerUsername() != null) {
                bundle.putString("chat_owner_user_name", chat.getOwnerUsername());
            }
            if (chat.getProductId() != null) {
                bundle.putLong("product_id", chat.getProductId());
            }
            if (chat.getProductName() != null) {
                bundle.putString("product_name", chat.getProductName());
            }
        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * The owner id is stored with putLong. A null owner throws and is recorded, leaving the bundle
     * without owner keys.
     */
    public final void addOwnerDataToBundle(Bundle bundle, Owner owner){
        try {
            bundle.putLong("owner_id", owner.getOwnerId());
            bundle.putString("owner_name", owner.getName());
        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Stores the rent id and the total deposit retrieved; the deposit goes under
     * rent_deposit_retrieve.
     */
    public final void addBailDataToBundle(Bundle bundle, RentBail rentBail){

        try {
            bundle.putLong("rent_id", rentBail.getRentId());
            bundle.putDouble("rent_deposit_retrieve", rentBail.getTotalBailRetrieve());
        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Each rent field is optional. Field data use the same indexed keys as products, and an empty
     * list adds no keys.
     */
    public final void addRentDataToBundle(Bundle bundle, Rent rent){
        try {
            if (rent.getId() != null) {
                bundle.putLong("rent_id", rent.getId());
            }
            if (rent.getStatus() != null) {
                bundle.putString("rent_status", rent.getStatus());
            }
            if (rent.getTotalPriceXNumDays() != null) {
                bundle.putDouble("rent_price", rent.getTotalPriceXNumDays());
            }
            if (rent.getPriceBail() != null) {
                bundle.putDouble("rent_price_deposit", rent.getPriceBail());
            }
            if (rent.getRentBenefit() != null) {
                bundle.putDouble("rent_user_benefit", rent.getRentBenefit());
            }
            if (rent.getServiceCost() != null) {
                bundle.putDouble("rent_talrinia_benefit", rent.getServiceCost());
            }
            if (rent.getProductId() != null) {
                bundle.putLong("product_id", rent.getProductId());
            }
            if (rent.getProductName() != null) {
                bundle.putString("product_name", rent.getProductName());
            }
            if (rent.getFieldsWithDatas() != null) {
                int i=0;
                for (FieldDatum fieldDatum : rent.getFieldsWithDatas().getFieldsDatums()) {
                    addFieldDatumDataToBundle(bundle, fieldDatum, i);
                    i++;
                }

            }
        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Stores the reason id as an int and the process as text. A null rentProblem throws and is
     * recorded.
     */
    public final void addRentProblemDataToBundle(Bundle bundle, RentProblem rentProblem){
        try {
            bundle.putInt("rent_problem_reason_id", rentProblem.getIdRentProblemReason());
            bundle.putString("rent_problem_reason_process", rentProblem.getProcess());
        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * user_id here is the reported user. It is written into the Firebase bundle, which is later
     * merged into the Facebook one.
     */
    public final void addReportUserDataToBundle(Bundle bundle, ReportUser reportUser){
        try {
            bundle.putLong("user_id", reportUser.getIdUser());
            bundle.putInt("reason_id", reportUser.getIdReason());
        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Writes product_id and reason_id. The product_id key is the same one the product, chat and
     * rent fillers use.
     */
    public final void addReportProductDataToBundle(Bundle bundle, ReportProduct reportProduct){
        try {
            bundle.putLong("product_id", reportProduct.getIdProduct());
            bundle.putInt("reason_id", reportProduct.getIdReason());
        }catch (Exception e) {
            manageException(e);
        }
    }

    /**
     * Adds the rating, the comments, both user ids, the evaluator name and the rent id. A failure
     * at any put stops the rest and keeps the keys already written.
     */
    public final void addAssessmentsDataToBundle(Bundle bundle, RentAssessment rentAssessment) {
        try {
            //info valoracion
            bundle.putLong("assessment_id", rentAssessment.getId());
            bundle.putInt("assessment_rating", rentAssessment.getRating());
            bundle.putString("assessment_commentary", rentAssessment.getCommentary());
            bundle.putLong("assessment_user_evaluated_id", rentAssessment.getUserEvaluatedId());
            bundle.putLong("assessment_user_evaluator_id", rentAssessment.getUserEvaluatorId());
            bundle.putString("assessment_user_evaluator_name", rentAssessment.getUserEvaluatorName());
            bundle.putLong("rent_id", rentAssessment.getRentId());
            bundle.putInt("assessment_app_rating", rentAssessment.getRating());
            bundle.putString("assessment_app_commentary", rentAssessment.getAppCommentary());

        }catch (Exception e) {
            manageException(e);
        }

    }

    /**
     * Loads the reasons of a report or problem screen into its spinner, after a placeholder at
     * position 0 that the send buttons treat as no choice. The caller clears the list and shows the
     * loading view first; a failure shows the no-connection view, whose refresh retries.
     */
    public final void wsGetReasons(Call<List<Reason>> call, List<Reason> listReasons, Spinner spinnerReasons, WithoutConexionView withoutConexionView) {
        // The Retrofit callbacks run on the Android main thread, so the spinner and the
        // no-connection view can be updated directly inside them.
        call.enqueue(new Callback<List<Reason>>() {
            @Override
            public void onResponse(@NonNull Call<List<Reason>> call, @NonNull Response<List<Reason>> response) {
                // Needs both a success status and a body. listReasons is appended to, so its
                // previous contents stay unless the caller cleared the list first. The spinner
                // labels come from each Reason's toString().
                if (response.isSuccessful() && response.body() != null) {
                    Reason placeholder = new Reason();
                    placeholder.description = "Seleccione un motivo";
                    listReasons.add(placeholder);
                    listReasons.addAll(response.body());
                    spinnerReasons.setAdapter(new ArrayAdapter<>(BaseActivity.this, android.R.layout.simple_spinner_item, listReasons));
                    withoutConexionView.setVisibility(View.GONE);
                } else if (response.code() == 401) {
                    // A 401 opens the login screen for a result with Constantes.REQUEST_LOGIN and
                    // does not finish this screen. NONE keeps the default transition. Passing
                    // LoginTypeActivity also makes cambiarPantalla clear the stored profile.
                    cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                } else {
                    withoutConexionView.showWithoutConexion("No se han podido recuperar los motivos. Vuelva a intentarlo más tarde.");
                    // Any other status shows the message and records the code; for example, a 500
                    // is recorded as Error desconocido 500.
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Reason>> call, @NonNull Throwable t) {
                // A network or conversion failure shows a hint to retry, and the throwable itself
                // is recorded.
                withoutConexionView.showWithoutConexion("No se han podido recuperar los motivos. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Common handler for the analytics helpers: the exception goes to Crashlytics as non-fatal and
     * its stack trace goes to Logcat, and execution continues.
     */
    public void manageException(Exception e){
        FirebaseCrashlytics.getInstance().recordException(e);
        e.printStackTrace();
    }



}
