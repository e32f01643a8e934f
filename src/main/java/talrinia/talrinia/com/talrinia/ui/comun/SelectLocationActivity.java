/*
 * A map screen where the user picks a place and hands it back as the activity result. onCreate
 * reads an optional starting Address, the close transition and the zoom, binds the views,
 * initializes Places and asks for the map asynchronously. When the map is ready, init sets up
 * autocomplete, the geocoder and the listeners, then either centers on the given address or asks
 * for the device location. Typed searches, autocomplete picks and the locate button all set
 * addressSelected and then call moveCamera. Camera moves keep zoom current, and back or the
 * toolbar arrow return the address and zoom to the caller. mMap and geocoder stay null until
 * onMapReady, so nothing that uses them runs before it.
 */
package talrinia.talrinia.com.talrinia.ui.comun;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackLocation;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.PlaceAutocompleteAdapter;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;

import org.jetbrains.annotations.NotNull;

public class SelectLocationActivity extends BaseActivity implements OnMapReadyCallback, IcallBackLocation, GoogleMap.OnCameraMoveListener
{
    // widgets
    public LinearLayout linearLayoutRootView;
    public ImageView imageViewSearchDelete;
    public AutoCompleteTextView autoCompleteTextViewSearch;
    public ImageView imageViewLocate;
    public ImageView imageViewToolbarBack;

    public MapFragment mapFragment;
    public GoogleMap mMap;
    public PlaceAutocompleteAdapter placeAutocompleteAdapter;

    /**
     * Transition used when the screen closes. It is TypeEntry.NONE when the extra is missing, but
     * stays null if the intent has no extras at all.
     */
    public TypeEntry typeClose;

    // vars
    public float zoom;
    public Geocoder geocoder;
    /**
     * The single current selection. It is set from the extras, a geocoded search or the device
     * location, and is the only thing returned as the result.
     */
    public Address addressSelected;

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed()
    {
        // Back never just finishes; it always goes through backToActivityWithResult so the caller
        // receives a result, which is why the missing super call is suppressed.
        backToActivityWithResult();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);
        ponerStatusBarColorClaro(R.color.blanco_fcfcfc);

        Bundle extras = getIntent().getExtras();

        if (extras != null)
        {
            addressSelected = extras.containsKey("address") ? (Address) extras.getParcelable("address") : null;
            typeClose = extras.containsKey("typeClose") ? (TypeEntry) extras.getSerializable("typeClose") : TypeEntry.NONE;
            // Defaults to 8 when the bundle lacks "zoom". With no extras at all the field keeps
            // its initial 0.
            zoom = extras.containsKey("zoom") ? extras.getFloat("zoom") : 8f;
        }

        linearLayoutRootView = (LinearLayout) findViewById(R.id.linearLayout_RootView);
        imageViewToolbarBack = (ImageView) findViewById(R.id.imageView_ToolbarBack);
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.supportMapFragment);
        imageViewSearchDelete = (ImageView) findViewById(R.id.imageView_SearchDelete);
        autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_Search);
        imageViewLocate = (ImageView) findViewById(R.id.imageView_Locate);

        // Must run before init calls Places.createClient, which happens later from onMapReady.
        Places.initialize(MyApplication.getAppContext(), getResources().getString(R.string.google_android_places_api_key));
        // onMapReady is called back once the map exists, and all the map-dependent setup starts
        // from there.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(@NotNull GoogleMap googleMap)
    {
        mMap = googleMap;
        // The built-in locate button is hidden; imageViewLocate provides the same action through
        // the app's own geolocation helper.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Keeps the zoom field in step with the user's pinching, so later camera moves and the
        // returned result use the last zoom level.
        mMap.setOnCameraMoveListener(this);
        init();
    }

    public void init()
    {
        // Create a new token for the autocomplete session
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();
        Log.d("TALRINIA-LOG", token.toString());

        // Create a new PlacesClient instance
        PlacesClient placesClient = Places.createClient(this.getApplicationContext());

        // One session token is created per map setup and shared by every autocomplete query the
        // adapter makes.
        placeAutocompleteAdapter = new PlaceAutocompleteAdapter(this, placesClient, token);

        // Suggestions start only once at least three characters have been typed.
        autoCompleteTextViewSearch.setThreshold(3);
        autoCompleteTextViewSearch.setAdapter(placeAutocompleteAdapter);
        geocoder = new Geocoder(getActivity());

        events();

        // A passed-in address is shown directly with an empty title, which gives it a marker.
        // Without one, the device location is requested instead.
        if (addressSelected == null) obtenerLocalizacionUsuario();
        else moveCamera(zoom, "");
    }

    public void events()
    {
        imageViewToolbarBack.setOnClickListener((v) -> backToActivityWithResult());

        autoCompleteTextViewSearch.setOnEditorActionListener((TextView textView, int actionId, KeyEvent event) ->
        {
            // Runs the search for the keyboard's search or done action, and also for a hardware
            // key-down event; event is null for plain IME actions, hence the null check.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.KEYCODE_ENTER)))
            {
                //execute our method for searching
                geoLocate(autoCompleteTextViewSearch.getText().toString());
                hideKeyboard(linearLayoutRootView);
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs after the search.
            return false;
        });

        autoCompleteTextViewSearch.setOnItemClickListener((AdapterView<?> adapterView, View view, int position, long id) ->
        {
            final AutocompletePrediction item = placeAutocompleteAdapter.getItem(position);

            if (item != null)
            {
                // The prediction's full text, not a place lookup, is what gets geocoded, so the
                // result depends on Geocoder resolving that text.
                CharSequence placeID = item.getFullText(null);
                geoLocate(placeID.toString());
                hideKeyboard(linearLayoutRootView);
            }
        });

        autoCompleteTextViewSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // The right-hand icon doubles as a state marker: a magnifier while the field is
                // empty and a close icon once there is text, which the click handler below uses to
                // clear it.
                if (autoCompleteTextViewSearch.getText().toString().length() == 0)
                    imageViewSearchDelete.setImageDrawable((ContextCompat.getDrawable(getActivity(), R.drawable.ic_lupa_buscador)));
                else
                    imageViewSearchDelete.setImageDrawable((ContextCompat.getDrawable(getActivity(), R.drawable.ic_cerrar_buscador)));
            }
        });

        imageViewSearchDelete.setOnClickListener((v) ->
        {
            // Clicking with an empty field does nothing; clearing the text also swaps the icon
            // back through afterTextChanged.
            if (!autoCompleteTextViewSearch.getText().toString().equals(""))
                autoCompleteTextViewSearch.setText("");
        });

        imageViewLocate.setOnClickListener((v) -> obtenerLocalizacionUsuario());
    }

    public void obtenerLocalizacionUsuario()
    {
        // This activity is the IcallBackLocation, so the result comes back later through
        // callback(Location).
        Utilities.getGeolocation(getActivity(), this); // Obtenemo el location del usuario
    }

    @Override
    public void callback(Location location)
    {
        // A null location is ignored, which leaves the previous selection and camera as they were.
        if (location != null)
        {
            try
            {
                // Takes the first reverse-geocoded match. An empty result makes get(0) throw, and
                // that is caught below together with geocoder errors.
                addressSelected = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1).get(0);

                autoCompleteTextViewSearch.setText(addressSelected.getAddressLine(0));
                // Moves focus off the search field after its text is filled in with the address
                // line.
                linearLayoutRootView.requestFocus();

                //when you already know the latitude and longitude, you can move the camera to there.
                moveCamera(zoom, "My Location");
            }
            catch (Exception e)
            {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    public void geoLocate(String locationName)
    {
        // Starts empty so that a geocoder IOException leaves size 0 and the current selection is
        // not changed.
        List<Address> list = new ArrayList<>();

        try
        {
            list = geocoder.getFromLocationName(locationName, 1);
        }
        catch (IOException e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (list.size() > 0)
        {
            addressSelected = list.get(0);
            // Uses the first address line as the marker title, so a search result always gets a
            // marker.
            moveCamera(zoom, addressSelected.getAddressLine(0));
        }
    }

    public final void moveCamera(float zoom, String title)
    {
        // Does nothing until an address has been selected, so nothing changes on the map before
        // that.
        if (addressSelected != null)
        {
            LatLng latLng = new LatLng(addressSelected.getLatitude(), addressSelected.getLongitude());
            // Removes the previous marker so that at most one marker is on the map at a time.
            mMap.clear();
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

            // "My Location" works as a marker switch: the device location is shown as the blue
            // my-location dot with no marker, while every other title, including the empty one
            // from init, adds a marker and turns the dot off.
            if (!title.equals("My Location"))
            {
                MarkerOptions options = new MarkerOptions().position(latLng).title(title);
                mMap.addMarker(options);
                mostrarPosicionUsuarioEnElMapa(false);
            } else mostrarPosicionUsuarioEnElMapa(true);
        }
    }

    @Override
    public void onCameraMove()
    {
        // Read on every camera move, so the field always holds the zoom currently on screen.
        zoom = mMap.getCameraPosition().zoom;
    }

    public final void mostrarPosicionUsuarioEnElMapa(boolean mostrar)
    {
        // The my-location layer is only changed when fine location permission is granted, because
        // enabling it without that permission throws a SecurityException.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            mMap.setMyLocationEnabled(mostrar);
    }

    public void backToActivityWithResult()
    {
        Intent intent = new Intent();
        // RESULT_OK with "addressSelected" and "zoom" only when something was picked; otherwise
        // RESULT_CANCELED with an empty intent.
        if (addressSelected != null)
        {
            intent.putExtra("addressSelected", addressSelected);
            intent.putExtra("zoom", zoom);
            setResult(RESULT_OK, intent);
        } else setResult(RESULT_CANCELED, intent);
        // Closes with the transition passed in as "typeClose".
        finishActivityWithBackTypeEntry(typeClose);
    }
}
