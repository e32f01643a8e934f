/*
 * Builds a side navigation drawer: it inflates its layout, wires a click handler to each menu
 * entry and fills the header from the user's profile fetched over the network. Once the framework
 * finishes inflating it from XML, the view binds its children, registers listeners, shows the
 * no-connection panel and, outside the layout editor, starts getDataProfileWS. That request sets
 * the shared profile and conexion fields and then calls ponerVistasEnEstadoInicial to redraw. Most
 * click handlers read those same two fields to choose between an offline message, the login screen
 * or the target screen. When the profile reports published products, a second request checks the
 * payout account and toggles the warning icon.
 */
package talrinia.talrinia.com.talrinia.ui.comun.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseErrorServerPHP;
import talrinia.talrinia.com.talrinia.modelo.server.StripeCustomAccount;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.AddProductActivity;
import talrinia.talrinia.com.talrinia.ui.category.views.CatalogActivity;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatListActivity;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.TermsAndConditionsActivity;
import talrinia.talrinia.com.talrinia.ui.help.HelpActivity;
import talrinia.talrinia.com.talrinia.ui.home.views.HomeActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileSelfActivity;
import talrinia.talrinia.com.talrinia.ui.rent.views.activitys.RentListActivity;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MenuDrawerView extends LinearLayout {

    /**
     * Null in three cases: before the first response, after a 401 (not signed in) and after any
     * other failure. Only conexion tells these cases apart.
     */
    public Profile profile;
    /**
     * Starts false. It becomes true after a successful response or a 401 and false after any other
     * status or a network failure, so "true with a null profile" means reachable but signed out.
     */
    public boolean conexion;

    /**
     * Visible from onFinishInflate until the first response arrives. Its refresh callback, set in
     * loadEvents, reruns getDataProfileWS.
     */
    public WithoutConexionView withoutConexionView;

    public LinearLayout linearLayoutUserData;
    public LinearLayout linearLayoutNewProduct;
    public LinearLayout linearLayoutMessages;
    public LinearLayout linearLayoutRents;
    public LinearLayout linearLayoutCategorys;
    public LinearLayout linearLayoutDiscover;
    public LinearLayout linearLayoutHelp;
    public LinearLayout linearLayoutProfile;
    public LinearLayout linearLayoutCommunity;
    public LinearLayout linearLayoutOpenWhatsappSupport;
    public LinearLayout linearLayoutTermsAndConditions;

    public CircularImageView circularImageViewUserPhoto;
    public ImageView imageViewWarningIcon;
    public ImageView imageViewNewProduct;
    public ImageView imageViewMessages;
    public ImageView imageViewRents;
    public ImageView imageViewCategorys;
    public ImageView imageViewDiscover;
    public ImageView imageViewProfile;

    public TextView textViewUserName;
    public TextView textViewLogin;
    public TextView textViewNewProduct;
    public TextView textViewMessages;
    public TextView textViewRents;
    public TextView textViewCategorys;
    public TextView textViewDiscover;
    public TextView textViewProfile;
    public TextView textViewNumMessages;
    public TextView textViewTalkWith;

    /**
     * Taken by casting the construction context, so every navigation and analytics call goes
     * through the host BaseActivity. It stays null in the layout editor.
     */
    public BaseActivity activity;

    /**
     * Each constructor delegates to initializeViews so the layout is inflated whether the view is
     * created in code or from XML. The framework calls onFinishInflate only for XML inflation, so
     * bindings and listeners exist only on that path.
     */
    public MenuDrawerView(Context context) {
        super(context);
        initializeViews(context);
    }

    public MenuDrawerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public MenuDrawerView(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }

    /**
     * Inflates the views in the layout.
     *
     * @param context the current context for the view.
     */
    public final void initializeViews(Context context) {
        // Inflating with this as root attaches the layout's children directly under this
        // LinearLayout, which is what lets onFinishInflate find them by id.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.view_menu_drawer, this);
        }
        // The layout preview supplies a context that is not a BaseActivity, so the cast is skipped
        // there to keep the preview rendering.
        if (!isInEditMode()) {
            activity = (BaseActivity) context;
        }
    }

    @Override
    public void onFinishInflate() {
        // The children can only be looked up after inflation, and loadEvents dereferences every
        // one of them, so the lookups must come first.
        super.onFinishInflate();

        withoutConexionView = (WithoutConexionView) findViewById(R.id.withoutConexionView);

        linearLayoutUserData = (LinearLayout) findViewById(R.id.linearLayout_UserData);
        circularImageViewUserPhoto = (CircularImageView) findViewById(R.id.circularImageView_UserPhoto);

        imageViewWarningIcon = (ImageView) findViewById(R.id.imageView_WarningIcon);
        textViewUserName = (TextView) findViewById(R.id.textView_UserName);
        textViewLogin = (TextView) findViewById(R.id.textView_Login);

        linearLayoutNewProduct = (LinearLayout) findViewById(R.id.linearLayout_NewProduct);
        imageViewNewProduct = (ImageView) findViewById(R.id.imageView_NewProduct);
        textViewNewProduct = (TextView) findViewById(R.id.textView_NewProduct);

        linearLayoutMessages = (LinearLayout) findViewById(R.id.linearLayout_Messages);
        imageViewMessages = (ImageView) findViewById(R.id.imageView_Messages);
        textViewMessages = (TextView) findViewById(R.id.textView_Messages);
        textViewNumMessages = (TextView) findViewById(R.id.TextView_NumMessages);

        linearLayoutRents = (LinearLayout) findViewById(R.id.linearLayout_Rents);
        imageViewRents = (ImageView) findViewById(R.id.imageView_Rents);
        textViewRents = (TextView) findViewById(R.id.textView_Rents);

        linearLayoutCategorys = (LinearLayout) findViewById(R.id.linearLayout_Categorys);
        imageViewCategorys = (ImageView) findViewById(R.id.imageView_Categorys);
        textViewCategorys = (TextView) findViewById(R.id.textView_Categorys);

        linearLayoutDiscover = (LinearLayout) findViewById(R.id.linearLayout_Discover);
        imageViewDiscover = (ImageView) findViewById(R.id.imageView_Discover);
        textViewDiscover = (TextView) findViewById(R.id.textView_Discover);

        linearLayoutHelp = (LinearLayout) findViewById(R.id.linearLayout_Help);

        linearLayoutProfile = (LinearLayout) findViewById(R.id.linearLayout_Profile);
        imageViewProfile = (ImageView) findViewById(R.id.imageView_Profile);
        textViewProfile = (TextView) findViewById(R.id.textView_Profile);

        linearLayoutCommunity = (LinearLayout) findViewById(R.id.linearLayout_Community);

        linearLayoutOpenWhatsappSupport = (LinearLayout) findViewById(R.id.linearLayout_OpenWhatsappSupport);

        textViewTalkWith = (TextView) findViewById(R.id.textView_TalkWith);

        linearLayoutTermsAndConditions = (LinearLayout) findViewById(R.id.linearLayout_TermsAndConditions);

        // Listeners are attached before the first request starts, so a tap during loading is
        // handled with conexion false and shows the offline message.
        loadEvents();

        // The initial state assumes no connection and hides the user header until
        // ponerVistasEnEstadoInicial replaces it with the real state.
        withoutConexionView.setVisibility(VISIBLE);
        linearLayoutUserData.setVisibility(GONE);

        if (!isInEditMode()) {
            // The network request is skipped in the editor, where no activity or API client is
            // available.
            getDataProfileWS();
        }
    }

    // ***************** Conexiones WS *******************

    public void getDataProfileWS() {
        // Runs asynchronously. Every branch of the callback assigns profile and conexion and then
        // redraws, and the refresh button can call this method again at any time.
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Profile> call = apiInterface.getDataProfileSelf();
        call.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(@NonNull Call<Profile> call, @NonNull Response<Profile> response) {
                if (response.isSuccessful()) {
                    profile = response.body();

                    // Tags later crash reports with the user's id and visual name so that they can
                    // be tied to the account.
                    FirebaseCrashlytics.getInstance().setUserId(String.valueOf(Objects.requireNonNull(profile).getUserId()));
                    FirebaseCrashlytics.getInstance().setCustomKey("User", String.valueOf(Objects.requireNonNull(profile).getVisualName()));

                    conexion = true;

                    // Consulto los datos bancarios si el usuario tiene algún producto publicado
                    if (profile.getClosetProducts() > 0) {
                        // The bank request is sent before the redraw below, and its callback
                        // touches only imageViewWarningIcon, so it does not matter which finishes
                        // first.
                        wsGetDataBankAccount();
                    }
                }
                else {
                    // Error
                    if (response.code() == 401) {
                        // A 401 means the server answered but the user is not signed in. The view
                        // is therefore treated as online, the header shows the login prompt and
                        // guarded entries route to login.
                        profile = null;
                        conexion = true;
                    }
                    else {
                        // Any other status is reported and treated as offline, so guarded entries
                        // show the "Sin Conexión" message until a refresh succeeds.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                        profile = null;
                        conexion = false;
                    }
                }

                // Called for both outcomes of the response so the header always reflects the
                // latest profile and conexion.
                ponerVistasEnEstadoInicial();
            }

            @Override
            public void onFailure(@NonNull Call<Profile> call, @NonNull Throwable t) {
                // A transport failure, such as a timeout or no network, leads to the same offline
                // state as an unknown status code.
                FirebaseCrashlytics.getInstance().recordException(t);
                profile = null;
                conexion = false;

                ponerVistasEnEstadoInicial();
            }
        });
    }

    public void wsGetDataBankAccount() {
        APIInterfacePHP apiInterface = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<StripeCustomAccount> call = apiInterface.getStripeAccountConnectInfo();
        call.enqueue(new Callback<StripeCustomAccount>() {
            @Override
            public void onResponse(@NonNull Call<StripeCustomAccount> call, @NonNull Response<StripeCustomAccount> response) {
                // Everything is wrapped so that any exception, including one from reading or
                // parsing the error body or the deliberate throw below, is reported to Crashlytics
                // instead of escaping the callback.
                try {
                    if (response.isSuccessful()) {
                        StripeCustomAccount stripeCustomAccount = response.body();
                        // si no hay o cuentas bancarias es que no tiene la cuenta bancaria aún actualizada con stripe;
                        // Tambien se comprueba que el stripe valide los pagos con tarjeta
                        // , es decir que esten a active o pending la cuenta (en proceso de validación)
                        if (stripeCustomAccount != null &&
                                stripeCustomAccount.getExternalAccounts() != null &&
                                stripeCustomAccount.getExternalAccounts().getData() != null &&
                                !stripeCustomAccount.getExternalAccounts().getData().isEmpty() &&
                                (stripeCustomAccount.getCapabilities().getCardPayments().equals("active") ||
                                        stripeCustomAccount.getCapabilities().getCardPayments().equals("pending"))) {
                            // For example, an account with one external account and cardPayments
                            // "pending" hides the icon. An empty data list, or any value other
                            // than "active" or "pending", shows it.
                            imageViewWarningIcon.setVisibility(GONE);
                        }
                        else {
                            imageViewWarningIcon.setVisibility(VISIBLE);
                        }
                    } else if (response.code() == 400 && response.errorBody() != null) {
                        // no tiene aún cuenta de stripe
                        Gson gson = new GsonBuilder().create();
                        ResponseErrorServerPHP response400;
                        // The error body is a stream, so it is read once into a string before it
                        // is parsed.
                        String errorString = response.errorBody().string();
                        // The error body is parsed into ResponseErrorServerPHP, and its code field
                        // decides between the expected "no account yet" case and an unexpected
                        // error.
                        response400 = gson.fromJson(errorString, ResponseErrorServerPHP.class);
                        // Sirve para controlas por un lado los errores en la parte del desarroller y por otro los errores de parse del response del servidor
                        if (response400.getCode() == 0) {
                            // Indico que el usuario no tiene cuentas bancarias aún asociadas
                            imageViewWarningIcon.setVisibility(VISIBLE);
                        } else {
                            // Any non-zero server code lands in the catch below and is reported,
                            // and the icon keeps its current visibility.
                            throw new RuntimeException("Error desconocido al obtener la cuenta corriente" + response.code());
                        }
                    } else if (response.code() != 401) {
                        // A 401 is ignored silently here because the profile request already
                        // handles the signed-out state. Other codes are reported and leave the
                        // icon unchanged.
                        FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.code()));
                    }
                }
                catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }

            @Override
            public void onFailure(@NonNull Call<StripeCustomAccount> call, @NonNull Throwable t) {
                // On a network failure the icon keeps whatever visibility it had.
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    public final void loadEvents() {
        // The refresh button reruns the profile request, which redraws the whole header when it
        // completes.
        withoutConexionView.setiCallBackRefresh(this::getDataProfileWS);

        // The photo acts as a login button when no profile is loaded and opens the user's own
        // profile otherwise. It does not check conexion.
        circularImageViewUserPhoto.setOnClickListener(view -> {
            if (profile == null) {
                activity.registerFirebaseEventClick("MenuDrawerView", "imagen usuario", null, "access_type_login");

                // Cargo la pantalla de login
                activity.cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
            }
            else {
                activity.registerFirebaseEventClick("MenuDrawerView", "imagen usuario", null, "access_profile_self");

                // Cargo la pantalla de perfil
                activity.cambiarPantalla(ProfileSelfActivity.class, TypeEntry.NONE, false, 0, null, false);
            }
        });

        // The text is visible only while signed out, so it always leads to login.
        textViewLogin.setOnClickListener(view -> {
            activity.registerFirebaseEventClick("MenuDrawerView", "texto login/registro", null, "access_type_login");

            // Cargo la pantalla de login
            activity.cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
        });

        // Guarded entries follow the same order: offline message first, then login if there is no
        // profile, then the target. For example, after a 401 (conexion true, profile null) a tap
        // opens LoginTypeActivity. Only the login navigations pass Constantes.REQUEST_LOGIN; the
        // others pass 0.
        linearLayoutNewProduct.setOnClickListener(view -> {
            if (!conexion) {
                activity.mostrarMensaje("Sin Conexión", "Debes conectarte a internet para poder subir un producto.\n\nPulsa sobre el logo de talrinia para recargar la pantalla.");
            }
            else if (profile == null)  {
                activity.registerFirebaseEventClick("MenuDrawerView", "texto nuevo producto", null, "access_type_login");

                // Cargo la pantalla de login
                activity.cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
            }
            else {
                activity.registerFirebaseEventClick("MenuDrawerView", "texto nuevo producto", null, "access_publish_product");

                // Cargo la pantalla de nuevo producto
                activity.cambiarPantalla(AddProductActivity.class, TypeEntry.NONE, false, 0, null, false);
            }
        });

        linearLayoutMessages.setOnClickListener(view -> {
            if (!conexion) {
                activity.mostrarMensaje("Sin Conexión", "Debes conectarte a internet para poder ver los mensajes.\n\nPulsa sobre el logo de talrinia para recargar la pantalla.");
            }
            else if (profile == null)  {
                activity.registerFirebaseEventClick("MenuDrawerView", "texto mensajes", null, "access_type_login");

                // Cargo la pantalla de login
                activity.cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
            }
            else {
                activity.registerFirebaseEventClick("MenuDrawerView", "texto mensajes", null, "access_chats");

                // Cargo la pantalla de mensajes
                activity.cambiarPantalla(ChatListActivity.class, TypeEntry.NONE, false, 0, null, false);
            }
        });

        linearLayoutRents.setOnClickListener(view -> {
            if (!conexion) {
                activity.mostrarMensaje("Sin Conexión", "Debes conectarte a internet para poder ver la sección de alquiler.\n\nPulsa sobre el logo de talrinia para recargar la pantalla.");
            }
            else if (profile == null)  {
                activity.registerFirebaseEventClick("MenuDrawerView", "texto alquileres", null, "access_type_login");

                // Cargo la pantalla de login
                activity.cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
            }
            else {
                activity.registerFirebaseEventClick("MenuDrawerView", "texto alquileres", null, "access_rents");

                // Cargo la pantalla de mis alquileres
                activity.cambiarPantalla(RentListActivity.class, TypeEntry.NONE, false, 0, null, false);
            }
        });

        // No navigation happens when the host is already HomeActivity. This is the only call that
        // passes true as the third argument.
        linearLayoutDiscover.setOnClickListener(view -> {
            activity.registerFirebaseEventClick("MenuDrawerView", "texto descubrir", null, null);

            // Cargo la pantalla descubrir
            if (!(activity instanceof HomeActivity)) {
                activity.cambiarPantalla(HomeActivity.class, TypeEntry.NONE, true, 0, null, false);
            }
        });

        // The event is logged only when navigation actually happens. The bundle carries the key
        // "category" with the value 2 to CatalogActivity.
        linearLayoutCategorys.setOnClickListener(view -> {
            // Cargo la pantalla catálogo
            if (!(activity instanceof CatalogActivity)) {
                activity.registerFirebaseEventClick("MenuDrawerView", "texto catalogo", null, "access_catalog");

                // Envio la categoría guardandolo como un extra en un bundle
                Bundle bundle = new Bundle();
                bundle.putInt("category", 2);

                activity.cambiarPantalla(CatalogActivity.class, TypeEntry.RIGHT, false, 0, bundle, false);
            }
        });

        linearLayoutHelp.setOnClickListener(view -> {
            activity.registerFirebaseEventClick("MenuDrawerView", "texto aprende a usar talrinia", null, "access_help");

            // Cargo la pantalla de ayuda
            activity.cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, null, false);
        });

        // Nothing happens when the host is already ProfileSelfActivity. Otherwise it uses the same
        // offline, login, target order as the other guarded entries.
        linearLayoutProfile.setOnClickListener(view -> {
            // Cargo la pantalla de perfil
            if (!(activity instanceof ProfileSelfActivity)) {
                if (!conexion) {
                    activity.mostrarMensaje("Sin Conexión", "Debes conectarte a internet para poder ver tu perfil.\n\nPulsa sobre el logo de talrinia para recargar la pantalla.");
                }
                else if (profile == null) {
                    activity.registerFirebaseEventClick("MenuDrawerView", "texto perfil", null, "access_type_login");

                    // Cargo la pantalla de login
                    activity.cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null, false);
                }
                else {
                    activity.registerFirebaseEventClick("MenuDrawerView", "texto perfil", null, "access_profile_self");

                    activity.cambiarPantalla(ProfileSelfActivity.class, TypeEntry.NONE, false, 0, null, false);
                }
            }
        });

        linearLayoutCommunity.setOnClickListener(view -> {
            activity.registerFirebaseEventClick("MenuDrawerView", "texto comunidad", null, null);

            // Intento abrir la app de Instagram y si no está, el navegador
            String url = "http://instagram.com/_u/example_profile";
            // setPackage limits the intent to the Instagram app. isIntentAvailable then decides
            // between that app and the plain web URL, which any handler such as a browser can
            // open.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.instagram.android");

            if (isIntentAvailable(getContext(), intent)) {
                getContext().startActivity(intent);
            } else {
                url = "http://instagram.com/example_profile";
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });

        linearLayoutOpenWhatsappSupport.setOnClickListener(v -> {
            // The try catches a failure to start the activity, for example when no installed app
            // handles the link, and shows a message instead.
            try {
                activity.registerFirebaseEventClick("MenuDrawerView", "view whatsapp support", null, null);

                String urlToDecode = "https://api.whatsapp.com/send?phone=" + "+34600000000";

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToDecode));
                activity.startActivity(intent);
            }
            catch(Exception ex) {
                activity.mostrarMensaje("Talrinia", "No se ha encontrado la aplicación de WhatsApp instalada en su dispositivo o se produjo un problema al abrirla");
            }
        });

        // Opens the terms screen with no connection or login check and logs no analytics event.
        linearLayoutTermsAndConditions.setOnClickListener(view -> // Cargo la pantalla términos y condiciones
                activity.cambiarPantalla(TermsAndConditionsActivity.class, TypeEntry.NONE, false, 0, null, false));
    }

    /**
     * The header has three possible states. Offline shows the retry panel. Online and signed out
     * shows the empty avatar and the login text. Online and signed in shows the photo, the name
     * and an unread badge. Afterwards, the host screen's entry is highlighted.
     */
    public void ponerVistasEnEstadoInicial() {
        // Gestiono si tiene conexión

        if (!conexion) {
            withoutConexionView.setVisibility(VISIBLE);
            withoutConexionView.showWithoutConexion("Sin conexión");

            linearLayoutUserData.setVisibility(GONE);
        } else {
            withoutConexionView.setVisibility(GONE);

            linearLayoutUserData.setVisibility(VISIBLE);

            // Foto usuario
            if (profile == null) {
                // Signed out: the empty avatar and login prompt replace any earlier name and
                // badge.
                circularImageViewUserPhoto.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_avatar_vacio_redondo));
                textViewLogin.setVisibility(VISIBLE);
                textViewUserName.setVisibility(GONE);
                textViewNumMessages.setVisibility(GONE);
            } else {

                // Glide is given the application context, so the load is not tied to the host
                // activity's lifecycle. The placeholder shows until the image arrives.
                Glide.with(MyApplication.getAppContext())
                        .load(Utilities.getImageToLoad(profile.getAvatarUrl()))
                        .placeholder(R.drawable.ic_avatar_vacio_redondo)
                        .centerCrop()
                        .into(circularImageViewUserPhoto);

                textViewUserName.setText(profile.getVisualName());
                textViewLogin.setVisibility(GONE);
                textViewUserName.setVisibility(VISIBLE);

                // The badge is shown only for counts above zero. toString is needed because
                // passing a number to setText would be treated as a string resource id.
                if (profile.getUnreadMessages() > 0) {
                    textViewNumMessages.setText(profile.getUnreadMessages().toString());
                    textViewNumMessages.setVisibility(VISIBLE);
                }
            }
        }



        // Posiciono en la interfaz
        if (activity instanceof AddProductActivity) {
            // The else-if chain highlights at most one entry, the one matching the host activity's
            // class, in the shared red colour. A host that is not listed leaves every entry with
            // its layout defaults.
            imageViewNewProduct.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_nuevo_producto_on));
            textViewNewProduct.setTextColor(ContextCompat.getColor(activity, R.color.rojo_d44f5d));
        }
        else if (activity instanceof ChatListActivity) {
            imageViewMessages.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_mensajes_on));
            textViewMessages.setTextColor(ContextCompat.getColor(activity, R.color.rojo_d44f5d));
        }
        else if (activity instanceof RentListActivity) {
            imageViewRents.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_mis_alquileres_on));
            textViewRents.setTextColor(ContextCompat.getColor(activity, R.color.rojo_d44f5d));
        }
        else if (activity instanceof CatalogActivity) {
            imageViewCategorys.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_categorias_on));
            textViewCategorys.setTextColor(ContextCompat.getColor(activity, R.color.rojo_d44f5d));
        }
        else if (activity instanceof HomeActivity) {
            imageViewDiscover.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_descubrir_on));
            textViewDiscover.setTextColor(ContextCompat.getColor(activity, R.color.rojo_d44f5d));
        }
        else if (activity instanceof ProfileSelfActivity) {
            imageViewProfile.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_perfil_on));
            textViewProfile.setTextColor(ContextCompat.getColor(activity, R.color.rojo_d44f5d));
        }
    }



    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept the default category, which
     * are the ones startActivity can launch. For example, with the Instagram app absent the
     * package-restricted intent matches nothing, the list is empty and the result is false.
     */
    public final boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }
}
