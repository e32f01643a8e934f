package talrinia.talrinia.com.talrinia.ui.product;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.HelpScreen;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Address;
import talrinia.talrinia.com.talrinia.modelo.server.Image;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.ResponseServer;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.views.EditProductActivity;
import talrinia.talrinia.com.talrinia.ui.chat.model.Chat;
import talrinia.talrinia.com.talrinia.ui.chat.views.ChatActivity;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.BaseFragment;
import talrinia.talrinia.com.talrinia.ui.comun.ImageDetailActivity;
import talrinia.talrinia.com.talrinia.ui.comun.ReportProductActivity;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.ImagePagerAdapter;
import talrinia.talrinia.com.talrinia.ui.comun.views.DetailProductView;
import talrinia.talrinia.com.talrinia.ui.comun.views.DetailUserView;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.help.HelpActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileActivity;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileSelfActivity;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackCustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.CustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.Constantes;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Fragment that is used in the <code>{@link ProductActivity}</code> and shows product information. It uses a {@link MapView} to show the location.
 * It is integrated with <code>{@link DetailUserView}</code> sending the detail of the owner.
 */
public class ProductFragment extends BaseFragment {

    /**
     * Id of product that we want to show detail
     */
    public Long idProduct;

    /**
     * Null until the first successful load. Each load and each like response replaces it.
     */
    public Product product;

    //******VIEWS *******
    public ProductActivity productActivity;

    public AppBarLayout appBarLayout;
    public CoordinatorLayout coordinatorLayoutContainer;

    /**
     * {@link WithoutConexionView} to configure screen with no internet conexion
     */
    public WithoutConexionView withoutConexionView;

    public NestedScrollView nestedScrollView;

    public TextView textViewStatus;

    /**
     * Scroll view for show the {@link Image} of product
     */
    public ViewPager viewPagerImage;
    /**
     * Circle indicator to show the {@link Image} of product
     */
    public CircleIndicator circleIndicatorImage;
    /**
     * Image to open {@link ImageDetailActivity}
     */
    public ImageView imageViewOpenDetailImage;
    /**
     * Icon back of toolbar
     */
    public ImageView imageViewToolbarBack;
    /**
     * Icon share or edit of toolbar
     */
    public ImageView imageViewToolbarShareOrEdit;
    /**
     * Icon like o options of toolbar
     */
    public ImageView imageViewToolbarLikeOrOptions;
    /**
     * Icon options (more) of toolbar
     */
    public ImageView imageViewToolbarOptions;


    public TextView textViewInfoRequested;

    public Button buttonChat;

    /**
     * Container of help
     */
    public LinearLayout linearLayoutHelp;
    public TextView textViewHelpIntro;
    public TextView textViewHelpText;
    public TextView textViewHelpSeeGuide;

    public TextView textViewName;
    public TextView textViewPrice;
    public TextView textViewNumLikes;

    public DetailProductView detailProductView;

    public FrameLayout frameLayoutUserOwnerDirection;
    public MapView mapView;
    public TextView textViewUserOwnerCodPostalNomLocalidad;
    public Geocoder geocoder;

    /**
     * Target of the image being loaded for sharing, held here so it stays reachable until it is called
     */
    private Target shareTarget;

    public DetailUserView detailUserViewOwner;

    public View viewSeparatorDetailUserShare;

    public ImageView imageViewFacebook;
    public ImageView imageViewTwitter;
    public ImageView imageViewInstagram;
    public ImageView imageViewWhatsapp;

    //This variables are used to take the firebase analytics event (access_product) well, because it is called once.
    public boolean isVisibleToUser = false;//Variable used to know if the fragment is visible to the user
    public boolean isEventViewProductRegister = false;//Variable used to know if the fragment has already been seen by the user and register the event. Important to see when a user changes the fragment but does not look at it the event is sent

    /**
     * This method is called when change state visibility of page. It is used to known when the user is in this fragment page
     *
     * @param isVisibleToUser If is visible to User or not
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisibleToUser = isVisibleToUser;//Know if the fragment is currently visible to the user
        if (isVisibleToUser) { //If the fragment is visible to the user
            // onCreateView has already started a request. A page that becomes visible while that
            // request is pending issues a second one, and product holds whichever response arrives
            // last.
            if (idProduct != null && product == null) //If idProduct has been sent and the product object is null, the service to get the product is executed
                wsGetProduct();

            // The access_product event is sent either here or from the load callback, whichever
            // happens second. It is sent here when the product arrived before the page became
            // visible, and there when the page was visible before the load finished. The flag
            // limits it to once per visible period.
            if (product != null && !isEventViewProductRegister) { //If the product is not null (has loaded correctly) and the event access_product has not been registered already
                isEventViewProductRegister = true;//Indicamos que ya se ha enviado el evento
                Log.d("TALRINIA-LOG", "Access product " + product.getName());
                ((BaseActivity) fragmentActivity).registerFirebaseEventAccessProduct(ProductFragment.class.getSimpleName(), product);//We record the access to the product event
            }

        } else { //If the fragment is NOT visible to the user, reset the scroll
            // idProduct is assigned in onCreate, so this guard skips the reset for a hint that
            // arrives before the fragment was created.
            if (idProduct != null) {
                // Cleared so the access event is sent again the next time the page becomes
                // visible.
                isEventViewProductRegister = false; //Indicamos que mandar el evento si volvemos a entrar
                nestedScrollView.fullScroll(View.FOCUS_UP);//Para volver el scroll arriba
                nestedScrollView.scrollTo(0, 0);//Para volver el scroll arriba
                appBarLayout.setExpanded(true);//Para que vuelva arriba
            }
        }
    }

    /**
     * Stores the product id in the arguments so it survives the fragment being recreated.
     */
    public static ProductFragment newInstance(Long idProduct) {
        ProductFragment productFragment = new ProductFragment();
        Bundle args = new Bundle();
        // Stored as Serializable but read back with getLong in onCreate, which accepts the boxed
        // Long.
        args.putSerializable("idProduct", idProduct);
        productFragment.setArguments(args);
        return productFragment;
    }

    //**********FASES DEL ACTIVITY *********************///
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The cast requires the host to be a ProductActivity; any other host throws
        // ClassCastException.
        super.onCreate(savedInstanceState);
        // A missing key gives 0 from getLong, and missing arguments also give 0. After this
        // idProduct is never null, and a fragment built without newInstance requests product 0.
        idProduct = getArguments() != null ? getArguments().getLong("idProduct") : 0;
        productActivity = (ProductActivity) getActivity();
    }

    /**
     * Binds the views, shows the loading state and starts the product request. The content stays
     * hidden until mostrarDatosProducto runs.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        //Instanciamos las vistas
        withoutConexionView = view.findViewById(R.id.withoutConexionView);
        coordinatorLayoutContainer = view.findViewById(R.id.coordinatorLayout_container);
        appBarLayout = view.findViewById(R.id.appBarLayout);
        textViewStatus = view.findViewById(R.id.textView_Status);
        viewPagerImage = view.findViewById(R.id.viewPager_Image);
        circleIndicatorImage = view.findViewById(R.id.circleIndicator_Image);
        imageViewOpenDetailImage = (ImageView) view.findViewById(R.id.imageView_OpenDetailImage);
        imageViewToolbarBack = (ImageView) view.findViewById(R.id.imageView_ToolbarBack);
        imageViewToolbarShareOrEdit = (ImageView) view.findViewById(R.id.imageView_ToolbarShareOrEdit);
        imageViewToolbarLikeOrOptions = (ImageView) view.findViewById(R.id.imageView_ToolbarLikeOrOptions);
        imageViewToolbarOptions = (ImageView) view.findViewById(R.id.imageView_ToolbarOptions);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        textViewInfoRequested = (TextView) view.findViewById(R.id.textView_InfoRequested);
        buttonChat = (Button) view.findViewById(R.id.button_Chat);
        linearLayoutHelp = view.findViewById(R.id.linearLayout_Help);
        textViewHelpIntro = view.findViewById(R.id.textView_HelpIntro);
        textViewHelpText = view.findViewById(R.id.textView_HelpText);
        textViewHelpSeeGuide = view.findViewById(R.id.textView_HelpSeeGuide);
        textViewName = (TextView) view.findViewById(R.id.textView_Name);
        textViewPrice = (TextView) view.findViewById(R.id.textView_Price);
        textViewNumLikes = (TextView) view.findViewById(R.id.textView_NumLikes);
        detailProductView = (DetailProductView) view.findViewById(R.id.detailProductView);
        frameLayoutUserOwnerDirection = (FrameLayout) view.findViewById(R.id.frameLayout_UserOwnerDirection);
        textViewUserOwnerCodPostalNomLocalidad = (TextView) view.findViewById(R.id.textView_UserOwnerCodPostalNomLocalidad);
        mapView = view.findViewById(R.id.mapView);
        detailUserViewOwner = (DetailUserView) view.findViewById(R.id.detailUserView_Owner);
        viewSeparatorDetailUserShare = view.findViewById(R.id.view_Separator_DetailUser_Share);
        imageViewFacebook = (ImageView) view.findViewById(R.id.imageView_Facebook);
        imageViewTwitter = (ImageView) view.findViewById(R.id.imageView_Twitter);
        imageViewInstagram = (ImageView) view.findViewById(R.id.imageView_Instagram);
        imageViewWhatsapp = (ImageView) view.findViewById(R.id.imageView_Whatsapp);

        // Shows the loading state and hides the content until a response arrives.
        ponerVistasEnEstadoInicial();//We put initial state in views

        // The request starts before the map and listeners are set up. Its callback runs on the
        // main thread after this method returns, so every view it touches already exists.
        wsGetProduct();//Getting the product

        // MapView needs onCreate with the saved state before getMapAsync. The overrides below
        // forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState);//We set up the mapView
        MapsInitializer.initialize(productActivity); //Maps initialized

        geocoder = new Geocoder(productActivity);

        loadEvents();//Get and load events

        return view;
    }

    //*********REGISTROS Y LOOKUPEVENTS**************//

    /**
     * Get and load events
     */
    public final void loadEvents() {
        //Click in noConexion icon
        withoutConexionView.setiCallBackRefresh(() -> wsGetProduct()); //Call WebService getProduct
        //Click in back icon
        imageViewToolbarBack.setOnClickListener(v -> productActivity.onBackPressed());


        //Click in shareOrEdit icon
        imageViewToolbarShareOrEdit.setOnClickListener(v -> {
            if (product.getMine()) { //If product is mine opens product edit
                ((BaseActivity) requireActivity()).registerFirebaseEventClick("ProductFragment", "icono editar", product, "access_edit_product");
                Bundle args = new Bundle();
                args.putSerializable("product", product);
                Intent i = new Intent(getActivity(), EditProductActivity.class);
                i.putExtras(args);
                // REQUEST_UPDATE_PRODUCT must match the check in onActivityResult, which reloads the
                // product on RESULT_OK.
                startActivityForResult(i, Constantes.REQUEST_UPDATE_PRODUCT);
            } else { //Share product
                shareProduct("");
            }
        });

        //Click in likeOrOptions icon
        imageViewToolbarLikeOrOptions.setOnClickListener(v -> {
            if (product.getMine()) { //If the product is mine, show the menu options to delete product
                PopupMenu popup = new PopupMenu(getActivity(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.product_menu, popup.getMenu());
                // The same menu resource serves both icons: the owner's menu hides report, and the
                // visitor's menu hides delete.
                popup.getMenu().findItem(R.id.item_report).setVisible(false);//We hide the option report
                popup.setOnMenuItemClickListener(menuItem -> {
                    if (menuItem.getItemId() == R.id.item_delete) { //Delete option
                        // The confirmation appears only while the activity is running; a finishing
                        // activity gets no dialog and nothing is deleted.
                        if (getActivity() != null && !getActivity().isFinishing()) { //Only if the activity is still running
                            ((BaseActivity) requireActivity()).showMessage("Talrinia", "¿Estás seguro de que quieres borrar el producto? Esta acción no tiene vuelta atrás.", "SI", "NO", true, CustomAlertDialog.Animation.POP, new ICallbackCustomAlertDialog() {
                                @Override
                                public void onClickPositiveButton() {
                                    deleteProductWS();
                                }

                                @Override
                                public void onClickNegativeButton() {
                                    //Nothing
                                }
                            });
                        }
                        return true;
                    }
                    return false;
                });
                popup.show();//Showing popup menu
            } else { //If the product is NOT mine, call the WebService SwapLike
                wsSwapLikeFromProductId();
            }
        });

        //Click in options icon
        imageViewToolbarOptions.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(getActivity(), v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.product_menu, popup.getMenu());
            popup.getMenu().findItem(R.id.item_delete).setVisible(false);//We hide delete option

            popup.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.item_report) { //Report option
                    ((BaseActivity) requireActivity()).registerFirebaseEventClick("ProductFragment", "menu reportar producto", null,null);
                    Bundle args = new Bundle();
                    args.putSerializable("product", product);
                    productActivity.cambiarPantalla(ReportProductActivity.class, TypeEntry.RIGHT, false, 0, args, false);
                }
                return true;
            });
            popup.show();//Showing popup menu
        });

        //Click in imageViewOpenDetailImage icon
        imageViewOpenDetailImage.setOnClickListener(v -> {
            productActivity.registerFirebaseEventClick(ProductFragment.class.getSimpleName(), "icono imagen pantalla completa", product,null);
            Bundle args = new Bundle();
            // The adapter is set in mostrarDatosProducto; requireNonNull throws if there is no
            // adapter yet.
            args.putSerializable("urlImages", ((ImagePagerAdapter) Objects.requireNonNull(viewPagerImage.getAdapter())).getListRouteImages());//Send the list of images that the product has
            // The current position lets the detail screen open on the image the user was viewing.
            args.putSerializable("position", viewPagerImage.getCurrentItem());//Send the position of the image that the user is seeing
            productActivity.cambiarPantalla(ImageDetailActivity.class, TypeEntry.NONE, false, 0, args, false);
        });

        //Click in textViewHelpSeeGuide
        textViewHelpSeeGuide.setOnClickListener(v -> {
            productActivity.registerFirebaseEventClick(ProductFragment.class.getSimpleName(), "texto ver guia del alquiler", product,"access_help");
            Bundle args = new Bundle();
            args.putSerializable("helpScreen", HelpScreen.GUIDE_RENT);
            productActivity.cambiarPantalla(HelpActivity.class, TypeEntry.RIGHT, false, 0, args, false);
        });

        //Click in detailUserViewOwner
        detailUserViewOwner.setOnClickListener(v -> {
            productActivity.registerFirebaseEventClick(ProductFragment.class.getSimpleName(), "User", product.getOwner(),"access_profile");
            //Open the profile and send the id of user that the user wants to see
            Bundle args = new Bundle();
            args.putSerializable("idUser", product.getOwner().getOwnerId());
            productActivity.cambiarPantalla(ProfileActivity.class, TypeEntry.NONE, false, 0, args, false);
        });

        //Click in Facebook icon
        imageViewFacebook.setOnClickListener(v -> {
            shareProduct("FACEBOOK");
        });

        //Click in Twitter icon
        imageViewTwitter.setOnClickListener(v -> {
            shareProduct("TWITTER");
        });

        //Click in Instagram icon
        imageViewInstagram.setOnClickListener(v -> {
            shareProduct("INSTAGRAM");
        });

        //Click in Whatsapp icon
        imageViewWhatsapp.setOnClickListener(v -> {
            shareProduct("WHATSAPP");
        });

        //Click in buttonChat
        buttonChat.setOnClickListener(v -> {
            openChatWS();
        });
    }

    /**
     * Method to put views in the initial state
     */
    public final void ponerVistasEnEstadoInicial() {
        //Show layout without conexion
        withoutConexionView.setVisibility(View.VISIBLE);
        withoutConexionView.showLoading();//Put a loading until the service is loaded
        //Hide content layout
        coordinatorLayoutContainer.setVisibility(View.GONE);
    }

    //************** CONTROL DE LA LOGICA ****************///

    /**
     * Show the data of the product
     */
    public final void mostrarDatosProducto() {
        //Hide layout without conexion
        withoutConexionView.setVisibility(View.GONE);
        //Show content layout
        coordinatorLayoutContainer.setVisibility(View.VISIBLE);

        changeIconosToolbar(); //We change the icons of the toolbar depending on whether the product is mine or not

        //Loading the list of images for the viewPagerImage
        ArrayList<String> listImages = new ArrayList<>();
        for (Image image : product.getImages()) {
            listImages.add(image.getImageUrl());
        }
        // One page per product image, in the order of product.getImages(); an empty list gives a
        // pager without pages.
        viewPagerImage.setAdapter(new ImagePagerAdapter(listImages, null, ImageView.ScaleType.FIT_CENTER, ContextCompat.getColor(MyApplication.getAppContext(), R.color.gris_ececec)));
        circleIndicatorImage.setViewPager(viewPagerImage);

        //ImageDetail
        imageViewOpenDetailImage.setVisibility(View.VISIBLE);//Showing icon of image


        //Chat button depending on whether the product is mine or not
        if (product.getMine()) { //If the product is mine
            buttonChat.setVisibility(View.GONE);
        } else { //If the product is not mine, display a button to open the chat with the owner
            buttonChat.setVisibility(View.VISIBLE);
            // Requires an owner with a name for every product that is not mine; the same holds for
            // the help texts below.
            buttonChat.setText("CHAT CON " + product.getOwner().getName().toUpperCase());
        }

        //Loading block for the aspect of the product with respect to the user
        if (product.getMine()) { //If the product is mine
            textViewInfoRequested.setVisibility(View.GONE);
            textViewStatus.setVisibility(View.GONE);
            linearLayoutHelp.setVisibility(View.GONE);
        } else { //If the product is not mine
            // Only the exact status "REQUEST" shows the requested banner; a null or any other
            // status falls through to the general help text.
            if (product.getStatusRent() != null && product.getStatusRent().equals("REQUEST")) {//If the user has requested the rental
                textViewInfoRequested.setVisibility(View.VISIBLE);
                textViewStatus.setVisibility(View.VISIBLE);
                textViewStatus.setText("SOLICITADO");

                textViewInfoRequested.setText("ESPERANDO A QUE " + product.getOwner().getName().toUpperCase() + " ACEPTE TU SOLICITUD DE ALQUILER");

                linearLayoutHelp.setVisibility(View.VISIBLE);
                textViewHelpIntro.setText("¿Cuál es el siguiente paso?");
                textViewHelpText.setText("Ya has solicitado el alquiler a " + product.getOwner().getName() + ". Habla con ella y poneros de acuerdo para acepte tu solicitud.");
                textViewHelpSeeGuide.setVisibility(View.VISIBLE);
            } else {
                textViewInfoRequested.setVisibility(View.GONE);
                textViewStatus.setVisibility(View.GONE);

                linearLayoutHelp.setVisibility(View.VISIBLE);
                textViewHelpIntro.setText("¿Cómo lo alquilo?");
                textViewHelpIntro.setVisibility(View.VISIBLE);
                textViewHelpSeeGuide.setVisibility(View.GONE);

                //Create an ClickableSpan and show how SpannableString to textViewHelpText work we can click on the link "guía del alquiler"
                final String stringToShow = "Habla con " + product.getOwner().getName() + " para ver la disponibilidad, y sigue los pasos indicados en el chat para realizar el alquiler. Si tienes dudas puedes consultar nuestra guía del alquiler.";
                SpannableStringBuilder spanTxt = new SpannableStringBuilder(stringToShow);
                // The link covers the words but not the final period: the start is where "guía del
                // alquiler." begins and the end adds the 17 characters of "guía del alquiler", so
                // a match at index 120 spans 120 to 137, end exclusive. indexOf uses the first
                // match in the whole text, owner name included.
                spanTxt.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        // performClick runs the guide listener even though textViewHelpSeeGuide is
                        // GONE in this branch, so tapping the inline link logs the same event and
                        // opens the same help screen.
                        textViewHelpSeeGuide.performClick();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(ContextCompat.getColor(requireContext(), R.color.rojo_d44f5d));
                        ds.setUnderlineText(false);//We remove the underline
                    }
                }, stringToShow.indexOf("guía del alquiler."), stringToShow.indexOf("guía del alquiler.") + "guía del alquiler".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // set the text view content
                textViewHelpText.setText(spanTxt);
                // Without LinkMovementMethod the ClickableSpan is drawn but taps never reach
                // onClick.
                textViewHelpText.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }

        //Name of the product
        textViewName.setText(product.getName());

        //View the price and likes of the product
        textViewPrice.setText(Utilities.formatDouble(product.getPriceDay()) + "€");
        // Only exactly 1 takes the singular; 0 shows "0 likes".
        textViewNumLikes.setText(product.getLikes() == 1 ? product.getLikes() + " like" : product.getLikes() + " likes");

        //Show the detail of the product
        detailProductView.setProduct(product);

        //Product owner address data
        //1- We ask if the product has direction
        if (product.getLocation() != null && product.getLocation().getLatitude() != null && product.getLocation().getLongitude() != null && product.getLocation().getLatitude() != 0 && product.getLocation().getLongitude() != 0) { //If the location is not null
            //Load the map
            mapView.getMapAsync(googleMap -> {
                // Reached only with non-null, non-zero latitude and longitude; a coordinate of
                // exactly 0 counts as no location. The camera jumps without animation to zoom 15.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(product.getLocation().getLatitude(), product.getLocation().getLongitude()), 15));
                googleMap.getUiSettings().setAllGesturesEnabled(false);//Disable the user's ability to handle the map
            });
            //The direction is only shown if the geocoder obtains it
            textViewUserOwnerCodPostalNomLocalidad.setVisibility(View.GONE);
            // getFromLocation is synchronous. This method runs from Retrofit's onResponse, which
            // Android delivers on the main thread, so the lookup runs on the UI thread.
            try {
                //We use the geocoder to obtain the address with latitude and longitude
                List<android.location.Address> addresses = geocoder.getFromLocation(product.getLocation().getLatitude(), product.getLocation().getLongitude(), 1);//Se obtiene la direccion en base a la latitud y longitud
                // An empty result list makes get(0) throw. The catch then leaves the address
                // hidden while the map stays shown.
                Address directionHelp = new Address(addresses.get(0));
                textViewUserOwnerCodPostalNomLocalidad.setText(directionHelp.getFormatDirectionCodPostalAndLocality());
                if (!textViewUserOwnerCodPostalNomLocalidad.getText().equals(""))//If the geocoder has obtained some address
                    textViewUserOwnerCodPostalNomLocalidad.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else { //If the product has no location, we remove the map
            // getMapAsync is never called on this path, so the map is not loaded.
            frameLayoutUserOwnerDirection.setVisibility(View.GONE);
        }


        //If the product is mine, remove the lines that divide the detailUserViewOwner
        if (product.getMine()) { //If the product is mine
            // INVISIBLE keeps the separator's space in the layout, while the owner card is removed
            // with GONE.
            viewSeparatorDetailUserShare.setVisibility(View.INVISIBLE);
            detailUserViewOwner.setVisibility(View.GONE);
        } else { //If the product is not mine, the detailUserViewOwner with the data of the owner product is loaded
            detailUserViewOwner.setUser(product.getOwner());//We put the user
        }
    }

    /**
     * Method to change the toolbar icons depending on whether the product is mine or not
     */
    public final void changeIconosToolbar() {
        if (product != null) { //If there is a product, the icons depend on whether it is mine or not
            imageViewToolbarBack.setImageDrawable(ContextCompat.getDrawable(productActivity, R.drawable.ic_volver_gris));
            if (product.getMine()) { //If the product is mine
                imageViewToolbarShareOrEdit.setImageDrawable(ContextCompat.getDrawable(productActivity, R.drawable.ic_editar_producto_scroll));
                imageViewToolbarLikeOrOptions.setImageDrawable(ContextCompat.getDrawable(productActivity, R.drawable.ic_submenu));
                imageViewToolbarOptions.setVisibility(View.GONE);
            } else { //If the product is not mine

                imageViewToolbarShareOrEdit.setImageDrawable(ContextCompat.getDrawable(productActivity, R.drawable.ic_compartir_producto_scroll));
                if (product.getFavorite())
                    imageViewToolbarLikeOrOptions.setImageDrawable(ContextCompat.getDrawable(productActivity, R.drawable.ic_like_producto_on));
                else
                    imageViewToolbarLikeOrOptions.setImageDrawable(ContextCompat.getDrawable(productActivity, R.drawable.ic_like_producto_scroll));
                imageViewToolbarOptions.setVisibility(View.VISIBLE);
            }
        } else { //If there is no product, we hide the toolbar icons
            // With no product only the back icon stays usable.
            imageViewToolbarShareOrEdit.setVisibility(View.INVISIBLE);
            imageViewToolbarLikeOrOptions.setVisibility(View.INVISIBLE);
            imageViewToolbarOptions.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Method to share the product on the different social networks
     *
     * @param socialMedia Social network where the user wants to publish. Possible values: FACEBOOK, TWITTER, INSTAGRAM, WHATSAPP
     */
    public final void shareProduct(String socialMedia) {
        // Get the first image of the product
        shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                try { //We upload the first image of the product and share it on different social networks
                    if (bitmap != null) {//If the image has been loaded correctly
                        // The file name is fixed, so each share overwrites the previous image. The
                        // File below must name the same path so the URI points at the bitmap just
                        // written.
                        FileOutputStream out = new FileOutputStream(productActivity.getCacheDir() + "/imageshare.jpeg"); //Here, you designate where you want to share the image
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();

                        File myImageFile = new File(productActivity.getCacheDir(), "imageshare.jpeg"); // Image stored in the cache directory
                        // The authority must match the FileProvider declared in the manifest, with
                        // the cache directory among its shared paths, or getUriForFile throws.
                        Uri myImageFileUri = FileProvider.getUriForFile(productActivity,
                                "talrinia.talrinia.com.talrinia.fileprovider",
                                myImageFile);

                        Intent shareIntent = new Intent();
                        // Lets the receiving app read the content URI without a permission of its
                        // own.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setAction(Intent.ACTION_SEND);
                        String eventSocialMedia = "icono compartir";//Variables used for firebase Analytics
                        // The toolbar share icon passes an empty socialMedia, which matches no
                        // case. No package is set, Android resolves the target app, and the event
                        // keeps the label "icono compartir".
                        switch (socialMedia) {
                            case "FACEBOOK":
                                // If the named app is not installed, startActivity throws
                                // ActivityNotFoundException, and the catch below turns it into the
                                // error message.
                                shareIntent.setPackage("com.facebook.katana");
                                eventSocialMedia = "icono facebook";
                                break;
                            case "TWITTER":
                                shareIntent.setPackage("com.twitter.android");
                                eventSocialMedia = "icono twitter";
                                break;
                            case "INSTAGRAM":
                                shareIntent.setPackage("com.instagram.android");
                                eventSocialMedia = "icono instagram";
                                break;
                            case "WHATSAPP":
                                shareIntent.setPackage("com.whatsapp");
                                eventSocialMedia = "icono whatsapp";
                                break;
                        }
                        String message;
                        if (product.getMine()) {
                            // The link is the deep_link_product string, then "/" and the product
                            // id; id 42 gives ".../42".
                            message = "Hola, mira lo que he subido a #talrinia. " + (getString(R.string.deep_link_product) + "/" + idProduct);
                        } else {
                            message = "Hola, mira lo que he encontrado en #talrinia. " + (getString(R.string.deep_link_product) + "/" + idProduct);
                        }
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, myImageFileUri);
                        // The type describes the attached image; EXTRA_TEXT still carries the
                        // message with the deep link.
                        shareIntent.setType("image/*");
                        startActivity(shareIntent);
                        ((BaseActivity) getActivity()).registerFirebaseEventClick(ProductFragment.class.getSimpleName(), eventSocialMedia, product,"share_product");
                    } else {//If you have problems loading the image, inform the user that there has been an error
                        FirebaseCrashlytics.getInstance().log("Error al compartir el producto");
                        productActivity.mostrarMensaje("Talrinia", "Se ha producido un error al compartir el producto.");
                    }
                } catch (Exception e) { //If something goes wrong, record the exception in Firebase and return a message to the user
                    FirebaseCrashlytics.getInstance().recordException(e);
                    productActivity.mostrarMensaje("Talrinia", "Se ha producido un error al compartir el producto. Revise su conexión a internet e intentelo de nuevo.");
                }
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                FirebaseCrashlytics.getInstance().recordException(e);
                productActivity.mostrarMensaje("Talrinia", "Se ha producido un error al compartir el producto. Revise su conexión a internet e intentelo de nuevo.");
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        // Shares the first image only, so the product needs at least one image. Picasso calls the
        // Target on the main thread, where startActivity is then called.
        Picasso.get().load(Utilities.getImageToLoad(product.getImages().get(0).getImageUrl())).into(shareTarget);
    }

    /**
     * Handles the response of {@link EditProductActivity}
     *
     * @param requestCode requestCode sent by {@link EditProductActivity}
     * @param resultCode  resultCode sent by {@link EditProductActivity}
     * @param data        data edit product
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TALRINIA-LOG", "Entra");
        // The edited product is fetched again from the server rather than read from data.
        if (requestCode == Constantes.REQUEST_UPDATE_PRODUCT && resultCode == Activity.RESULT_OK) { //If the product has been modified successfully, search again to the ws and update it
            wsGetProduct();
        }
    }

    //********* WebServices **********//

    /**
     * Get the product data
     */
    public final void wsGetProduct() {
        //Open retrofit client
        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        // Depends only on idProduct, so it can run from the retry callback and after an edit
        // whether or not a product is loaded.
        Call<Product> call = apiService.getProduct(idProduct);
        call.enqueue(new retrofit2.Callback<Product>() {
            @Override
            public void onResponse(@NonNull Call<Product> call, @NonNull retrofit2.Response<Product> response) {
                try {
                    if (response.isSuccessful()) { //If the product has been obtained correctly
                        // A successful response with an empty body leaves product null.
                        // mostrarDatosProducto then throws, and the catch below shows the error
                        // view.
                        product = response.body();
                        //Show product information
                        mostrarDatosProducto();
                        if (isVisibleToUser && !isEventViewProductRegister) { //If the event has not been sent
                            isEventViewProductRegister = true;//Indicate that the event has already been sent
                            Log.d("TALRINIA-LOG", "Access product " + product.getName());
                            ((BaseActivity) fragmentActivity).registerFirebaseEventAccessProduct(ProductFragment.class.getSimpleName(), product);//We record the access to the product event
                        }

                    } else if (response.code() == 400 && response.errorBody() != null && new GsonBuilder().create().fromJson(response.errorBody().string(), ResponseServer.class).getType().contains("product-deleted")) {//If the product has been deleted
                        // Reached only for a 400 whose error body parses to a type containing
                        // "product-deleted". On a first load product is still null, so the generic
                        // text is shown. The description appears only when an earlier load
                        // succeeded.
                        withoutConexionView.setVisibility(View.VISIBLE);
                        withoutConexionView.showWithoutConexion(product != null && product.getDescription() != null ? "El producto (" + product.getDescription() + ") ya no esta disponible." : "Este producto ya no esta disponible.");
                        //Hide content layout
                        coordinatorLayoutContainer.setVisibility(View.GONE);
                    } else { //Any other error
                        // Wrapped in an exception so every other status shares the catch below,
                        // which shows the error view and reports the exception.
                        throw new RuntimeException(new Exception("Error desconocido " + response.toString()));
                    }
                } catch (Exception e) {
                    // Also reached when the error body fails to parse or mostrarDatosProducto
                    // throws.
                    withoutConexionView.setVisibility(View.VISIBLE);
                    withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los datos del producto.");
                    //Hide content layout
                    coordinatorLayoutContainer.setVisibility(View.GONE);
                    FirebaseCrashlytics.getInstance().recordException(e);

                }
            }

            @Override
            public void onFailure(@NonNull Call<Product> call, @NonNull Throwable t) {
                withoutConexionView.setVisibility(View.VISIBLE);
                withoutConexionView.showWithoutConexion("No se han podido recuperar los datos del producto. Compruebe su conexión y pulse sobre el logo de Talrinia.");
                //Hide content layout
                coordinatorLayoutContainer.setVisibility(View.GONE);
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Switch like to product indicating the id of the product. If the Like is set, the product becomes a favorite
     */
    public final void wsSwapLikeFromProductId() {
        //Open retrofit client
        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Product> call = apiService.swapLikeFromProductId(idProduct);
        call.enqueue(new retrofit2.Callback<Product>() {
            @Override
            public void onResponse(@NonNull Call<Product> call, @NonNull retrofit2.Response<Product> response) {
                if (response.isSuccessful()) { //If the like has been changed successfully
                    // The response replaces the whole product, so its favorite flag and like count
                    // drive the icon and counter set next.
                    product = response.body();
                    changeIconosToolbar();
                    // Same singular rule as in mostrarDatosProducto.
                    textViewNumLikes.setText(product.getLikes() == 1 ? product.getLikes() + " like" : product.getLikes() + " likes");
                    productActivity.registerFirebaseEventClick(ProductFragment.class.getSimpleName(), "icon heart", product,"swap_like_product");
                } else if (response.code() == 401) { //Service token has expired, user needed to login again
                    productActivity.cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                } else { //Any other error
                    // product still holds the state from before the failed toggle. A favorite
                    // product therefore reports that unmarking failed, and a non-favorite one
                    // reports that marking failed.
                    productActivity.mostrarMensaje("Talrinia", "No ha sido posible " + (product.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") + "compruebe su conexión y vuelva a intentarlo. ");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Product> call, @NonNull Throwable t) {
                productActivity.mostrarMensaje("Talrinia", "No ha sido posible " + (product.getFavorite() ? "desmarcar el producto como favorito " : "marcar el producto como favorito ") + "compruebe su conexión y vuelva a intentarlo. ");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Open chat of this product with owner
     */
    public final void openChatWS() {
        // The loading overlay is hidden at the start of both callbacks, before any screen change
        // or message.
        productActivity.showLoading("Por favor, espere...", 30000);
        //Open retrofit client
        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        Call<Chat> call = apiService.createChat(idProduct);
        call.enqueue(new retrofit2.Callback<Chat>() {
            @Override
            public void onResponse(@NonNull Call<Chat> call, @NonNull Response<Chat> response) {
                productActivity.hideLoading();
                try {
                    if (response.isSuccessful()) { //If the chat has been obtained successfully
                        Chat chat = response.body();
                        Bundle args = new Bundle();
                        args.putSerializable("chat", chat);
                        productActivity.registerFirebaseEventClick(ProductFragment.class.getSimpleName(), "boton abrir chat", chat,"access_chat");
                        productActivity.cambiarPantalla(ChatActivity.class, TypeEntry.NONE, false, 0, args, false);
                    } else if (response.code() == 401) {//If the token is expired
                        productActivity.cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                    } else { //Any other error
                        // The error body can be read only once; here it goes into the reported
                        // message.
                        throw new Exception("No se ha podido abrir el chat. Response: " + response.toString() + " Error body: " + (response.errorBody() != null ? response.errorBody().string() : ""));
                    }
                } catch (Exception e) {
                    productActivity.mostrarMensaje("TALRINIA", "No se ha podido abrir el chat debido a un error. Por favor, vuelva a intentarlo más tarde.");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onFailure(@NonNull Call<Chat> call, @NonNull Throwable t) {
                productActivity.hideLoading();
                productActivity.mostrarMensaje("TALRINIA", "No se ha podido abrir el chat. Por favor, revise su conexión y vuelva a intentarlo.");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    /**
     * Delete the product shown
     */
    public final void deleteProductWS() {
        //Open retrofit client
        APIInterfacePHP apiService = ApiClientPHP.getClient(false).create(APIInterfacePHP.class);
        // Deletes by the id of the loaded product rather than idProduct, so the product must
        // already be loaded; the owner menu that leads here exists only after loading.
        Call<Product> call = apiService.deleteProduct(product.getId());
        call.enqueue(new retrofit2.Callback<Product>() {
            @Override
            public void onResponse(@NonNull Call<Product> call, @NonNull retrofit2.Response<Product> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful()) {//If the product has been deleted correctly
                    ((ProductActivity) requireActivity()).registerFirebaseEventClick(ProductFragment.class.getSimpleName(), "icono eliminar", product,"delete_product");
                    ((ProductActivity) requireActivity()).mostrarMensajeToastAUsuario("El producto se ha actualizado con éxito.");
                    ApiClientPHP.getClient(true);//Reset Retrofit Client
                    ((ProductActivity) requireActivity()).cambiarPantalla(ProfileSelfActivity.class, TypeEntry.NONE, true, 0, null, false);
                } else if (response.code() == 401) {
                    ((ProductActivity) requireActivity()).cambiarPantalla(LoginTypeActivity.class, TypeEntry.NONE, false, 0, null, false);
                } else {
                    ((ProductActivity) requireActivity()).mostrarMensaje("Error", "No se ha podido actualizar el producto. Compruebe su conexión a internet y vuelva a intentarlo");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error desconocido " + response.toString()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<Product> call, @NonNull Throwable t) {
                if (getActivity() == null) return;
                ((ProductActivity) requireActivity()).mostrarMensaje("Error", "No se ha podido actualizar el producto. Compruebe su conexión a internet y vuelva a intentarlo");
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    //MAPS
    @Override
    public void onResume() {
        super.onResume();
        // MapView does not follow the fragment lifecycle on its own. Each of these callbacks must
        // be forwarded to it, or the map does not draw or release its resources.
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

}
