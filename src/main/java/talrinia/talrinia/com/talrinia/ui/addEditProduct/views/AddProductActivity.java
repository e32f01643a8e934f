/*
 * Runs a three-step form for publishing a rental product: a photo step, a step for title,
 * description, category and characteristics, and a price step. The screen field selects the step,
 * and cambiarPantalla shows it. Text watchers and activity results copy the user's input into the
 * activity fields name, descripcion, category, listFieldDatum, priceDay and priceBail. Before each
 * move forward or publish, comprobarCamposObligatorios checks the rules for the current step. On
 * publish, the filled photo slots are read from disk, rotated, JPEG-compressed and Base64-encoded,
 * then sent with the other fields as a ProductNew through createProduct. At start the activity
 * also loads the user's own profile and stores it through Utilities, and the publish response
 * later reads it.
 */
package talrinia.talrinia.com.talrinia.ui.addEditProduct.views;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackOnClickDoPhotoView;
import talrinia.talrinia.com.talrinia.callbacks.IcallBackItemOptionSelected;
import talrinia.talrinia.com.talrinia.modelo.enumeration.HelpScreen;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.modelo.server.Field;
import talrinia.talrinia.com.talrinia.modelo.server.FieldDatum;
import talrinia.talrinia.com.talrinia.modelo.server.Image;
import talrinia.talrinia.com.talrinia.modelo.server.Option;
import talrinia.talrinia.com.talrinia.modelo.server.Product;
import talrinia.talrinia.com.talrinia.modelo.server.Profile;
import talrinia.talrinia.com.talrinia.rest.APIInterfacePHP;
import talrinia.talrinia.com.talrinia.rest.ApiClientPHP;
import talrinia.talrinia.com.talrinia.ui.addEditProduct.model.ProductNew;
import talrinia.talrinia.com.talrinia.ui.category.model.Category;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.adapters.OptionAdapter;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.help.HelpActivity;
import talrinia.talrinia.com.talrinia.ui.help.TipsActivity;
import talrinia.talrinia.com.talrinia.ui.login.views.LoginTypeActivity;
import talrinia.talrinia.com.talrinia.ui.profile.ProfileSelfActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SelectCategoryFashionActivity;
import talrinia.talrinia.com.talrinia.ui.search.views.SelectFieldDatumActivity;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Utilities;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackCustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.CustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.Constantes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pantalla para publicar un nueva prenda
 */
public class AddProductActivity extends BaseActivity {
	
	/**
	 * Covers the form while the profile request runs; its refresh callback, set in loadEvents,
	 * repeats wsGetDataProfileSelf.
	 */
	public WithoutConexionView withoutConexionView;
	
	/**
	 * Info panel made visible on every onCreate and hidden only by its close icon.
	 */
	public NestedScrollView nestedScrollViewAlertInfo;
	public ImageView imageViewAlertInfoClose;
	
	/**
	 * Price calculator panel: typing a cost fills a suggested day price and bail, and the accept
	 * button copies both into the price fields.
	 */
	public NestedScrollView nestedScrollViewAlertCalculatorPrice;
	public ImageView imageViewAlertCalculatorPriceClose;
	public EditText editTextPriceCost;
	public LinearLayout linearLayoutPriceCalculated;
	public TextView textViewPriceCalculated;
	public LinearLayout linearLayoutBailCalculated;
	public TextView textViewBailCalculated;
	public Button buttonPriceCostAccept;
	
	public ImageView imageViewToolbarBack;
	public ProgressBar progressBar;
	
	/**
	 * These three sections are the steps of the form; for screen values 1 to 3, cambiarPantalla
	 * leaves exactly one of them visible.
	 */
	public NestedScrollView nestedScrollViewDescriptions;
	public TextView textViewAnyDoubt;
	public EditText editTextTitle;
	public RecyclerView recyclerViewCharacteristics;
	public EditText editTextDescription;
	public Button buttonNext;
	
	public NestedScrollView nestedScrollViewPhotos;
	public TextView textViewTipsTalrinia;
	/**
	 * Six photo slots indexed 0 to 5; the same index is used by the click callback, by the
	 * numPhoto result extra and for the order of images sent on publish.
	 */
	public DoPhotoView doPhotoView0;
	public DoPhotoView doPhotoView1;
	public DoPhotoView doPhotoView2;
	public DoPhotoView doPhotoView3;
	public DoPhotoView doPhotoView4;
	public DoPhotoView doPhotoView5;
	public Button buttonNext2;
	
	public NestedScrollView nestedScrollViewPrices;
	public TextView textViewAnyDoubt2;
	public EditText editTextPriceDay;
	public EditText editTextPriceBail;
	public TextView textViewCalculatorPrice;
	public Button buttonPublish;
	
	/** Pantalla actual: fotos (1), características (2), precios (3) */
	public int screen = 1;
	
	/** Lista de caracteristicas del producto */
	public ArrayList<Option> listCaracteristicas = new ArrayList<>();
	
	/** Nombre de la prenda */
	public String name = "";
	
	/** Categoría */
	public Category category;
	
	/** Características seleccionadas de la prenda */
	public ArrayList<FieldDatum> listFieldDatum = new ArrayList<>();
	
	/** Descripción de la prenda */
	public String descripcion = "";
	
	/** Precio por día */
	public Long priceDay = Long.parseLong("0");
	
	/** Fianza */
	public Long priceBail = Long.parseLong("0");
	
	/**
	 * Opens the category or characteristic picker for a tapped row; assigned in loadEvents, so it
	 * must exist before onCreate hands it to the OptionAdapter.
	 */
	public IcallBackItemOptionSelected icallBackItemCaracteristicaClicked;
	/**
	 * Shared by all six photo views, so a tap on one hides the edit and delete controls of the
	 * other five.
	 */
	public ICallBackOnClickDoPhotoView iCallBackOnClickDoPhotoView;
	
	@Override
	public void onBackPressed() {
		// Back walks the form in reverse, from prices to descriptions and from descriptions to
		// photos; only the photo step asks before leaving, since finishing discards the entered
		// data.
		switch (screen) {
			case 1:
				// Skips the dialog when the activity is already finishing.
				if (!getActivity().isFinishing()) {
					showMessage("Talrinia", "¿Está seguro que desea salir de la pantalla de subir " +
							"producto? Si pulsa aceptar se perderán los datos del " +
							"producto que haya introducido hasta ahora.", "Aceptar",
							"Cancelar", false, CustomAlertDialog.Animation.POP,
							new ICallbackCustomAlertDialog() {
								@Override
								public void onClickPositiveButton() {
									// Only the positive button closes the activity; the negative
									// callback does nothing here.
									finish();
								}
								
								@Override
								public void onClickNegativeButton() {
								}
							});
				}
				break;
			case 2:
				screen = 1;
				cambiarPantalla();
				break;
			case 3:
				screen = 2;
				cambiarPantalla();
				break;
			// Any screen value outside 1 to 3 falls back to the default back handling.
			default:
				super.onBackPressed();
				break;
		}
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product);
		
		// Views must be bound before loadEvents, which attaches listeners to them.
		withoutConexionView = findViewById(R.id.withoutConexionView);
		nestedScrollViewAlertInfo = findViewById(R.id.nestedScrollView_AlertInfo);
		imageViewAlertInfoClose = findViewById(R.id.imageView_AlertInfoClose);
		nestedScrollViewAlertCalculatorPrice = findViewById(R.id.nestedScrollView_AlertCalculatorPrice);
		imageViewAlertCalculatorPriceClose = findViewById(R.id.imageView_AlertCalculatorPriceClose);
		editTextPriceCost = findViewById(R.id.editText_PriceCost);
		linearLayoutPriceCalculated = findViewById(R.id.linearLayout_PriceCalculated);
		textViewPriceCalculated = findViewById(R.id.textView_PriceCalculated);
		linearLayoutBailCalculated = findViewById(R.id.linearLayout_BailCalculated);
		textViewBailCalculated = findViewById(R.id.textView_BailCalculated);
		buttonPriceCostAccept = findViewById(R.id.button_PriceCostAccept);
		imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
		progressBar = findViewById(R.id.progressBar);
		nestedScrollViewDescriptions = findViewById(R.id.nestedScrollView_Descriptions);
		textViewAnyDoubt = findViewById(R.id.textView_AnyDoubt);
		editTextTitle = findViewById(R.id.editText_Title);
		recyclerViewCharacteristics = findViewById(R.id.recyclerView_Characteristics);
		editTextDescription = findViewById(R.id.editText_Description);
		buttonNext = findViewById(R.id.button_Next);
		nestedScrollViewPhotos = findViewById(R.id.nestedScrollView_Photos);
		textViewTipsTalrinia = findViewById(R.id.textView_TipsTalrinia);
		doPhotoView0 = findViewById(R.id.doPhotoView0);
		doPhotoView1 = findViewById(R.id.doPhotoView1);
		doPhotoView2 = findViewById(R.id.doPhotoView2);
		doPhotoView3 = findViewById(R.id.doPhotoView3);
		doPhotoView4 = findViewById(R.id.doPhotoView4);
		doPhotoView5 = findViewById(R.id.doPhotoView5);
		buttonNext2 = findViewById(R.id.button_Next2);
		nestedScrollViewPrices = findViewById(R.id.nestedScrollView_Prices);
		textViewAnyDoubt2 = findViewById(R.id.textView_AnyDoubt2);
		editTextPriceDay = findViewById(R.id.editText_PriceDay);
		editTextPriceBail = findViewById(R.id.editText_PriceBail);
		textViewCalculatorPrice = findViewById(R.id.textView_CalculatorPrice);
		buttonPublish = findViewById(R.id.button_Publish);
		
		// Must run before the adapter is built below, because it assigns
		// icallBackItemCaracteristicaClicked; built earlier, the adapter would receive null as its
		// click callback.
		loadEvents();
		ponerStatusBarColorClaro(R.color.blanco_ffffff);
		
		nestedScrollViewAlertInfo.setVisibility(View.VISIBLE);
		
		LinearLayoutManager linearLayoutManagerLists = new LinearLayoutManager(getActivity());
		linearLayoutManagerLists.setOrientation(LinearLayoutManager.VERTICAL);
		
		DividerItemDecoration itemDecorationAnswers = new DividerItemDecoration(getActivity(),
				DividerItemDecoration.VERTICAL);
		// requireNonNull makes a missing separator drawable fail here with a NullPointerException,
		// not later inside the decoration.
		itemDecorationAnswers.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation)));
		recyclerViewCharacteristics.addItemDecoration(itemDecorationAnswers);
		
		recyclerViewCharacteristics.setLayoutManager(linearLayoutManagerLists);
		// The adapter is handed listCaracteristicas; actualizarListaCaracteristicasProducto clears
		// and refills that same instance instead of assigning a new list, then notifies the
		// adapter.
		recyclerViewCharacteristics.setAdapter(new OptionAdapter(getActivity(),
				listCaracteristicas, true, false, true, icallBackItemCaracteristicaClicked));
		
		// No category is chosen yet, so this builds the single Categoría placeholder row.
		actualizarListaCaracteristicasProducto();
		
		// Loads the profile that the publish response later reads through
		// Utilities.getUserProfile.
		wsGetDataProfileSelf();
	}
	
	public final void loadEvents() {
		withoutConexionView.setiCallBackRefresh(this::wsGetDataProfileSelf);
		imageViewToolbarBack.setOnClickListener(view -> onBackPressed());
		imageViewAlertInfoClose.setOnClickListener(view -> nestedScrollViewAlertInfo.setVisibility(View.GONE));
		
		// Receives the index of the tapped slot and hides the controls on every other slot; for
		// index 2, slots 0, 1, 3, 4 and 5 are hidden and slot 2 is left as it is.
		iCallBackOnClickDoPhotoView = indexPhotoClicked -> {
			if (indexPhotoClicked != 0) {
				doPhotoView0.hideEditDeletePhoto();
			}
			if (indexPhotoClicked != 1) {
				doPhotoView1.hideEditDeletePhoto();
			}
			if (indexPhotoClicked != 2) {
				doPhotoView2.hideEditDeletePhoto();
			}
			if (indexPhotoClicked != 3) {
				doPhotoView3.hideEditDeletePhoto();
			}
			if (indexPhotoClicked != 4) {
				doPhotoView4.hideEditDeletePhoto();
			}
			if (indexPhotoClicked != 5) {
				doPhotoView5.hideEditDeletePhoto();
			}
		};
		
		doPhotoView0.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
		doPhotoView1.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
		doPhotoView2.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
		doPhotoView3.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
		doPhotoView4.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
		doPhotoView5.setiCallBackOnClickDoPhotoView(iCallBackOnClickDoPhotoView);
		
		textViewAnyDoubt.setOnClickListener(view -> {
			// Both help links open HelpActivity with a HelpScreen stored under the key
			// "helpScreen"; only the enum value differs between them.
			HelpScreen helpScreen = HelpScreen.GENERAL_HELP_PUBLICAR_PRENDAS;
			
			registerFirebaseEventClick(AddProductActivity.class.getSimpleName(),
					"texto alguna duda", helpScreen.toString(), "access_help");
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("helpScreen", helpScreen);
			cambiarPantalla(HelpActivity.class,
					TypeEntry.RIGHT, false, 0, bundle,
					false);
		});
		
		textViewTipsTalrinia.setOnClickListener(view ->  {
			registerFirebaseEventClick(AddProductActivity.class.getSimpleName(),
					"texto trucos talrinia", null, "access_tips");

			// The tips screen is opened with no bundle.
			cambiarPantalla(TipsActivity.class,
					TypeEntry.RIGHT, false, 0, null,
					false);
		});
		
		textViewAnyDoubt2.setOnClickListener(view -> {
			HelpScreen helpScreen = HelpScreen.GENERAL_HELP_PRECIO_Y_FIANZA;
			
			registerFirebaseEventClick(AddProductActivity.class.getSimpleName(),
					"texto alguna duda", helpScreen.toString(), "access_help");

			Bundle bundle = new Bundle();
			bundle.putSerializable("helpScreen", helpScreen);
			cambiarPantalla(HelpActivity.class,
					TypeEntry.RIGHT, false, 0, bundle,
					false);
		});
		
		textViewCalculatorPrice.setOnClickListener(view -> {
			registerFirebaseEventClick(AddProductActivity.class.getSimpleName(),
					"texto calculadora de precio", null, "access_calculator_price");

			nestedScrollViewAlertCalculatorPrice.setVisibility(View.VISIBLE);
		});
		
		imageViewAlertCalculatorPriceClose.setOnClickListener(view ->  {
			registerFirebaseEventClick(AddProductActivity.class.getSimpleName(),
					"botón cerrar calculadora de precio", null, null);

			nestedScrollViewAlertCalculatorPrice.setVisibility(View.GONE);
		});
		
		editTextPriceCost.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Results appear only once the cost text has at least two characters; with one or
				// none, both results hide and accept is disabled.
				if(editTextPriceCost.getText().length() > 1) {
					linearLayoutPriceCalculated.setVisibility(View.VISIBLE);
					linearLayoutBailCalculated.setVisibility(View.VISIBLE);
					buttonPriceCostAccept.setEnabled(true);
					
					double precioEntrada = Double.parseDouble(editTextPriceCost.getText().toString());
					
					// Precio sugerido por día, redondeado hacia abajo a múltiplo de 5
					double IVA = precioEntrada > 150.0 ? 1.3 * precioEntrada / 100.0 : 0;
					// Above a cost of 150, an extra 1.3 % of the cost is added to the 66.66 %
					// commission; for a cost of 200 the extra is 2.6 and the commission 69.26.
					double comisionTalrinia = IVA > 0 ? 66.66 + IVA : 66.66;
					// Cost minus the commission percentage, truncated to int: 200 - 138.52 = 61.48
					// gives 61, while a cost of 100 gives 100 - 66.66 = 33.34, so 33.
					int precioPalabraClave = (int) (precioEntrada - comisionTalrinia * precioEntrada / 100.0);
					// Math.round goes to the nearest multiple of 5, which may lie above; then 5 is
					// taken off in that case: 61 rounds to 60 and stays, 33 rounds to 35 and
					// becomes 30.
					int precioRedondeadoCinco = (int) Math.round(precioPalabraClave / 5.0) * 5;
					precioRedondeadoCinco = precioRedondeadoCinco > precioPalabraClave ?
							precioRedondeadoCinco - 5 : precioRedondeadoCinco;
					
					// The euro sign is only for display; accept strips it before copying the value
					// into the price field.
					textViewPriceCalculated.setText(precioRedondeadoCinco + "€");
					
					// Bail is 20 % of the cost, truncated: 200 gives 40, 100 gives 20.
					int precioFianza = (int) (precioEntrada * 0.2);
					
					textViewBailCalculated.setText(precioFianza + "€");
				} else {
					linearLayoutPriceCalculated.setVisibility(View.GONE);
					linearLayoutBailCalculated.setVisibility(View.GONE);
					buttonPriceCostAccept.setEnabled(false);
				}
			}
		});
		
		buttonPriceCostAccept.setOnClickListener(view -> {
			registerFirebaseEventClick(AddProductActivity.class.getSimpleName(),
					"botón aceptar el precio calculado", null, null);

			nestedScrollViewAlertCalculatorPrice.setVisibility(View.GONE);
			// Setting these texts fires their watchers, so priceDay and priceBail are updated too.
			editTextPriceDay.setText(textViewPriceCalculated.getText().toString().replaceAll("€", ""));
			editTextPriceBail.setText(textViewBailCalculated.getText().toString().replaceAll("€", ""));
			// Clearing the cost fires its watcher, which hides the results and disables accept for
			// the next time the panel opens.
			editTextPriceCost.setText("");
		});
		
		buttonNext.setOnClickListener(view -> {
			hideKeyboard(buttonNext);
			
			// Advances only when the current step passes its checks; the warning for a failed
			// check is shown by comprobarCamposObligatorios.
			if (comprobarCamposObligatorios()) {
				screen = 2;
				cambiarPantalla();
			}
		});
		
		buttonNext2.setOnClickListener(view -> {
			hideKeyboard(buttonNext2);
			
			if (comprobarCamposObligatorios()) {
				screen = 3;
				cambiarPantalla();
			}
		});
		
		buttonPublish.setOnClickListener(view -> {
			hideKeyboard(buttonPublish);
			
			// Checks only the rules for the current screen value.
			if (comprobarCamposObligatorios()) {
				try {
					showLoading("Subiendo el producto a Talrinia, por favor, espere...", 120000);
					
					ProductNew productNew = new ProductNew();
					productNew.setName(name);
					productNew.setDescription(descripcion);
					// The request takes a list of category ids; it holds only the one chosen
					// category.
					ArrayList<Long> categories = new ArrayList<>();
					categories.add(category.getId());
					productNew.setCategoryId(categories);
					productNew.setFieldData(listFieldDatum);
					
					// Empty slots are skipped, so the list keeps slot order without gaps: photos
					// in slots 1 and 4 become a two-item list.
					ArrayList<Image> images = new ArrayList<>();
					if (doPhotoView0.getImage() != null) {
						images.add(doPhotoView0.getImage());
					}
					if (doPhotoView1.getImage() != null) {
						images.add(doPhotoView1.getImage());
					}
					if (doPhotoView2.getImage() != null) {
						images.add(doPhotoView2.getImage());
					}
					if (doPhotoView3.getImage() != null) {
						images.add(doPhotoView3.getImage());
					}
					if (doPhotoView4.getImage() != null) {
						images.add(doPhotoView4.getImage());
					}
					if (doPhotoView5.getImage() != null) {
						images.add(doPhotoView5.getImage());
					}
					
					// Each image is decoded from its file path, rotated through
					// Utilities.rotateIfNecesary and compressed as JPEG at quality 100; the result
					// is stored as Base64 on the same Image object.
					for (Image i : images) {
						ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
						Bitmap bitmap = BitmapFactory.decodeFile(i.getFilePath());
						Bitmap rotateBitmap = Utilities.rotateIfNecesary(bitmap, i.getFilePath());
						rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
						byte[] byteArray = byteArrayOutputStream.toByteArray();
						// Base64.DEFAULT wraps its output with line breaks; removing them gives a
						// single-line string.
						i.setBase64(Base64.encodeToString(byteArray, Base64.DEFAULT).replace("\n", ""));
					}
					
					productNew.setImages(images);
					productNew.setPriceDay(priceDay);
					productNew.setPriceBail(priceBail);
					
					// The call is asynchronous, so the catch below sees only exceptions thrown
					// while building the request and encoding photos, not those inside the
					// callbacks.
					APIInterfacePHP apiInterfacePHP = ApiClientPHP.getClient(true).create(APIInterfacePHP.class);
					Call<Product> addProductCall = apiInterfacePHP.createProduct(productNew);
					addProductCall.enqueue(new Callback<Product>() {
						@Override
						public void onResponse(@NonNull Call<Product> call,
						                       @NonNull Response<Product> response) {
							hideLoading();
							if (response.isSuccessful()) {
								Product product = response.body();
								// Marks the product as the user's first when the stored profile
								// has zero closet products; this relies on the profile saved by
								// wsGetDataProfileSelf.
								product.setFirst(Utilities.getUserProfile().getClosetProducts().intValue() == 0);

								registerFirebaseEventClick(AddProductActivity.class.getSimpleName(),
										"boton añadir producto", product,
										"publish_item");
								
								mostrarMensajeToastAUsuario("El producto se ha publicado con éxito.");
								// On success a toast is shown and the app moves to the user's own
								// profile screen.
								cambiarPantalla(ProfileSelfActivity.class, TypeEntry.NONE,
										true, 0, null,
										false);
							} else if (response.code() == 401) {
								// A 401 status opens the login screen.
								cambiarPantalla(LoginTypeActivity.class,
										TypeEntry.NONE, false, 0, null,
										false);
							} else {
								mostrarMensaje("Error", "No se ha podido publicar el" +
												" producto. Compruebe su conexión a internet y vuelva " +
												"a intentarlo");
								// Other HTTP errors show a message and are reported to Crashlytics
								// with the response text.
								FirebaseCrashlytics.getInstance().recordException(new
										Exception("Error desconocido " + response.toString()));
							}
						}
						
						@Override
						public void onFailure(@NonNull Call<Product> call,
						                      @NonNull Throwable t) {
							// A network failure hides the loading, shows the same message and
							// reports the throwable.
							hideLoading();
							mostrarMensaje("Error", "No se ha podido publicar el" +
									" producto. Compruebe su conexión a internet y vuelva " +
									"a intentarlo");
							FirebaseCrashlytics.getInstance().recordException(t);
						}
					});
				} catch (Exception e) {
					// Handles exceptions thrown synchronously above, for example while reading or
					// encoding a photo.
					hideLoading();
					mostrarMensaje("Error", "Se ha producido un error al" +
							" enviar el producto. Vuelva a intentarlo más tarde");
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		});
		
		editTextTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Keeps the trimmed title on every change; the description step needs at least 4
				// characters after trimming.
				name = editTextTitle.getText().toString().trim();
			}
		});
		
		icallBackItemCaracteristicaClicked = (item, position) -> {
			Option option = (Option) item;
			// The category row is recognised by its display name, the same literal used when the
			// rows are built.
			if (option.getName().equals("Categoría")) {
				Bundle bundle = new Bundle();
				// Passes the current category, null before the first choice; the picker's result
				// returns through onActivityResult under REQUEST_SELECT_CATEGORY_FASHION.
				bundle.putSerializable("category", category);
				bundle.putBoolean("onlyWhoHaveProducts", false);
				bundle.putSerializable("typeClose", TypeEntry.LEFT);
				getActivity().cambiarPantalla(SelectCategoryFashionActivity.class,
						TypeEntry.RIGHT, false, Constantes.REQUEST_SELECT_CATEGORY_FASHION, bundle, false);
			} else {
				Bundle bundle = new Bundle();
				// Finds the category Field for this row by indexOf with a Field built from the
				// row's name; rows other than Categoría are built from category.getFields(), so
				// they exist only once a category is set.
				bundle.putSerializable("field", (Serializable) category.getFields().get(category.getFields().indexOf(new Field(option.getName()))));
				// The picker receives the current selections; its result replaces listFieldDatum
				// in onActivityResult.
				bundle.putSerializable("listFieldsDatum", listFieldDatum);
				bundle.putSerializable("typeClose", TypeEntry.LEFT);
				bundle.putSerializable("posibilityToAddNewBrand", true);
				getActivity().cambiarPantalla(SelectFieldDatumActivity.class,
						TypeEntry.RIGHT, false, Constantes.REQUEST_SELECT_FIELDS_DATUM,
						bundle, false);
			}
		};
		
		editTextDescription.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Keeps the trimmed description; the description step needs at least 10
				// characters.
				descripcion = editTextDescription.getText().toString().trim();
			}
		});
		
		editTextPriceDay.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// An empty field maps to 0, which the price step rejects; any other text goes
				// through Long.parseLong.
				priceDay = editTextPriceDay.length() == 0 ? 0L : Long.parseLong(editTextPriceDay.getText().toString());
			}
		});
		
		editTextPriceBail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
			
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// An empty bail field gives 0; the price step checks only priceDay, so a zero bail
				// is accepted.
				priceBail = editTextPriceBail.length() == 0 ? 0L : Long.parseLong(editTextPriceBail.getText().toString());
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are routed by request code; anything other than RESULT_OK leaves the form state
		// unchanged.
		if (requestCode == Constantes.REQUEST_SELECT_CATEGORY_FASHION) {
			if (resultCode == RESULT_OK) {
				category = (Category) data.getSerializableExtra("categorySelected");
				
				// Selections for fields the new category lacks are dropped, so the kept data match
				// the rows rebuilt next.
				ArrayList<FieldDatum> listLostFieldsDatum = Utilities.getListFieldsDatumsThatNotCorrespondToCategory(listFieldDatum, category);
				listFieldDatum.removeAll(listLostFieldsDatum);
				
				actualizarListaCaracteristicasProducto();
			}
		} else if (requestCode == Constantes.REQUEST_SELECT_FIELDS_DATUM) {
			if (resultCode == RESULT_OK) {
				// The picker returns the whole list, which replaces the current one rather than
				// being merged into it.
				listFieldDatum = (ArrayList<FieldDatum>) data.getSerializableExtra("listFieldsDatum");
				actualizarListaCaracteristicasProducto();
			}
		} else if (requestCode == Constantes.REQUEST_SELECT_FOTOGRAFY) {
			if (resultCode == RESULT_OK) {
				String filePathSelected = data.getStringExtra("filePathSelected");
				// The slot index defaults to 0 when the extra is missing; values outside 0 to 5
				// match no case and are ignored.
				int photoNum = data.getIntExtra("numPhoto", 0);
				switch (photoNum) {
					case 0:
						doPhotoView0.setFilePathSelected(filePathSelected);
						break;
					case 1:
						doPhotoView1.setFilePathSelected(filePathSelected);
						break;
					case 2:
						doPhotoView2.setFilePathSelected(filePathSelected);
						break;
					case 3:
						doPhotoView3.setFilePathSelected(filePathSelected);
						break;
					case 4:
						doPhotoView4.setFilePathSelected(filePathSelected);
						break;
					case 5:
						doPhotoView5.setFilePathSelected(filePathSelected);
						break;
				}
			}
		}
	}
	
	/** Actualiza la lista de caracteristicas del producto */
	public final void actualizarListaCaracteristicasProducto() {
		// Clears and refills the same list instance that the adapter was handed.
		listCaracteristicas.clear();
		
		if (category == null) {
			// With no category, the only row is the Categoría placeholder marked Obligatorio.
			Option option = new Option("Categoría", true, true, "Obligatorio");
			listCaracteristicas.add(option);
		} else {
			Option option = new Option("Categoría", true, true, category.getName());
			listCaracteristicas.add(option);
			
			// Adds one row per field of the category, showing the selected names, or Obligatorio
			// when the utility returns null for that field.
			for (Field field : category.getFields()) {
				String nameSelected = Utilities.getNamesSelectedFieldsDatumByField(listFieldDatum, field);
				if (nameSelected == null) {
					option = new Option(field.getName(), true, true, "Obligatorio");
					listCaracteristicas.add(option);
				} else {
					option = new Option(field.getName(), true, true, nameSelected);
					listCaracteristicas.add(option);
				}
			}
		}
		
		// The notify is skipped if no adapter is attached yet.
		if (recyclerViewCharacteristics.getAdapter() != null) {
			recyclerViewCharacteristics.getAdapter().notifyDataSetChanged();
		}
	}
	
	public final void cambiarPantalla() {
		// All sections are hidden first, so only the one for screen shows; the progress bar is set
		// to the step number 1 to 3.
		nestedScrollViewDescriptions.setVisibility(View.GONE);
		nestedScrollViewPhotos.setVisibility(View.GONE);
		nestedScrollViewPrices.setVisibility(View.GONE);
		
		switch (screen) {
			case 1:
				nestedScrollViewPhotos.setVisibility(View.VISIBLE);
				progressBar.setProgress(1);
				break;
			case 2:
				nestedScrollViewDescriptions.setVisibility(View.VISIBLE);
				progressBar.setProgress(2);
				break;
			case 3:
				nestedScrollViewPrices.setVisibility(View.VISIBLE);
				progressBar.setProgress(3);
				break;
		}
	}
	
	/**
	 * Comprueba si se han rellenado correctamente los campos obligatorios
	 *
	 * @return Indica si los campos son correctos
	 */
	public final boolean comprobarCamposObligatorios() {
		// Each step has its own rules; the first failing rule shows its warning and returns false.
		switch (screen) {
			case 1:
				// The photo step needs at least one filled slot among the six.
				if (doPhotoView0.getImage() == null && doPhotoView1.getImage() == null && doPhotoView2.getImage() == null &&
						doPhotoView3.getImage() == null && doPhotoView4.getImage() == null && doPhotoView5.getImage() == null) {
					mostrarMensaje("Advertencía", "Debe realizar al menos una fotografía.");
					return false;
				}
				
				return true;
			case 2:
				// Checked in order: a title of 4 or more characters, a description of 10 or more,
				// a category, then at least one selected datum per category field; a 3-character
				// title stops here even if everything else is also missing.
				if (name.length() < 4) {
					mostrarMensaje("Advertencía", "Debe introducir un título de al menos 4 caracteres.");
					return false;
				} else if (descripcion.length() < 10) {
					mostrarMensaje("Advertencía", "Debe introducir una descripción de al menos 10 caracteres.");
					return false;
				} else if (category == null) {
					mostrarMensaje("Advertencía", "Debe seleccionar una categoría.");
					return false;
				} else {
					for (Field field : category.getFields()) {
						ArrayList<FieldDatum> listSelectedFieldDatum = Utilities.getSelectedFieldsDatumByField(listFieldDatum, field);
						if (listSelectedFieldDatum.size() == 0) {
							mostrarMensaje("Advertencía", "Debe seleccionar todas las características.");
							return false;
						}
					}
					
					return true;
				}
			case 3:
				// The price step needs only a non-zero daily price; the Long is unboxed for the
				// comparison with 0.
				if (priceDay == 0) {
					mostrarMensaje("Advertencía", "Debe introducir el precio del producto.");
					return false;
				} else {
					return true;
				}
		}
		
		// Screen values outside 1 to 3 pass without checks.
		return true;
	}
	
	/** Invoca el servicio web que recupera los datos del perfil del usuario */
	public void wsGetDataProfileSelf() {
		// Shows the loading state on the no-connection view until the request ends.
		withoutConexionView.showLoading();
		
		APIInterfacePHP apiInterfacePHP = ApiClientPHP.getClient(true).create(APIInterfacePHP.class);
		Call<Profile> getProfileSelfCall = apiInterfacePHP.getDataProfileSelf();
		getProfileSelfCall.enqueue(new Callback<Profile>() {
			@Override
			public void onResponse(@NonNull Call<Profile> call, @NonNull Response<Profile> response) {
				if (response.isSuccessful()) {
					// Stores the profile for later reads, such as the closet product count used on
					// publish, and uncovers the form.
					Utilities.putUserProfile(response.body());
					withoutConexionView.setVisibility(View.GONE);
				} else if (response.code() == 401) {
					// A 401 status opens the login screen with REQUEST_LOGIN as the request code.
					cambiarPantalla(LoginTypeActivity.class,
							TypeEntry.NONE, false, Constantes.REQUEST_LOGIN, null,
							false);
				} else {
					// Other HTTP errors keep the form covered with an error message; the retry
					// callback repeats the request.
					withoutConexionView.showWithoutConexion("Se ha producido un error al recuperar los datos del perfil. Vuelva a intentarlo más tarde.");
					FirebaseCrashlytics.getInstance().recordException(new
							Exception("Error desconocido "+response.code()));
				}
			}
			
			@Override
			public void onFailure(@NonNull Call<Profile> call, @NonNull Throwable t) {
				// A network failure also keeps the form covered, with a message asking to retry,
				// and reports the throwable.
				withoutConexionView.showWithoutConexion("No se han podido recuperar los datos del perfil. Compruebe su conexión y pulse sobre el logo de Talrinia.");
				FirebaseCrashlytics.getInstance().recordException(t);
			}
		});
	}
}
