/*
 * Collects a card number, an mm/aa expiry and a CVC, and reformats the number and expiry as the
 * user types. The add button parses the expiry and creates a Stripe card source using the
 * publishable key. On success it attaches the source to the customer through the CustomerSession
 * opened in onCreate, makes it the default source, and finishes with RESULT_OK. Back finishes with
 * RESULT_CANCELED. The loading overlay withoutConexionView is shown before the first Stripe
 * request and hidden again on each success or error callback that ends the chain.
 */
package talrinia.talrinia.com.talrinia.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.CustomerSession;
import com.stripe.android.Stripe;
import com.stripe.android.StripeError;
import com.stripe.android.exception.InvalidRequestException;
import com.stripe.android.model.CardParams;
import com.stripe.android.model.Customer;
import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;

import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.rest.ExampleEphemeralKeyProvider;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;

public class EditProfileDataPaymentMethodAddActivity extends BaseActivity {

	public ImageView imageViewToolbarBack;
	public WithoutConexionView withoutConexionView;
	public EditText editTextCardNumber;
	public EditText editTextCardDate;
	public ImageView imageViewHelpCardDate;
	public EditText editTextCardCVC;
	public ImageView imageViewHelpCardCVC;
	public Button buttonAddCreditCard;
	/**
	 * Taken from CustomerSession.getInstance() in onCreate, after the session is initialised. The
	 * Stripe callbacks in createPaymentMethodStripe and setDefaultPaymentMethodForCustomer use it.
	 */
	public CustomerSession customerSession;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit_data_payment_method_add);
		imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
		withoutConexionView = findViewById(R.id.withoutConexionView);
		editTextCardNumber = findViewById(R.id.editText_CardNumber);
		editTextCardDate = findViewById(R.id.editText_CardDate);
		imageViewHelpCardDate = findViewById(R.id.imageView_HelpCardDate);
		editTextCardCVC = findViewById(R.id.editText_CardCVC);
		imageViewHelpCardCVC = findViewById(R.id.imageView_HelpCardCVC);
		buttonAddCreditCard = findViewById(R.id.button_AddCreditCard);
		ponerStatusBarColorClaro(R.color.blanco_ffffff);
		loadEvents();

		// initCustomerSession must run before getInstance. The provider supplies the ephemeral
		// keys that the session uses to act on the customer.
		CustomerSession.initCustomerSession(this, new ExampleEphemeralKeyProvider());
		customerSession = CustomerSession.getInstance();
	}

	public final void loadEvents() {
		imageViewToolbarBack.setOnClickListener(view -> onBackPressed());
		editTextCardNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// Groups the card number in blocks of four digits separated by dashes
			@Override
			public void afterTextChanged(Editable s) {

				// Removes a dash left at the end of a group. For example, backspacing "1234-5" to
				// "1234-" (length 5) deletes the dash, giving "1234". Calling s.delete re-enters
				// this watcher with the shorter text.
				if (s.length() > 0 && (s.length() % 5) == 0) {

					if ('-' == s.charAt(s.length() - 1)) {
						s.delete(s.length() - 1, s.length());
					}
				}

				// Adds a dash when a fifth character completes a block. Typing "12345" (length 5,
				// last char a digit) becomes "1234-5", and "1234-56789" becomes "1234-5678-9".
				if (s.length() > 0 && (s.length() % 5) == 0) {

					char c = s.charAt(s.length() - 1);

					// The split count stops dashes after three of them. "1234-5678-9012-3456"
					// splits into 4 parts, so a 20th character gets no new dash.
					if (Character.isDigit(c) && TextUtils.split(s.toString(), String.valueOf('-')).length <= 3) {
						s.insert(s.length() - 1, String.valueOf('-'));
					}
				}
			}
		});
		editTextCardDate.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			// Inserts the slash between month and year (mm/aa)
			@Override
			public void afterTextChanged(Editable s) {

				String input = s.toString();

				// Once more than two characters are typed and no slash is present, the slash is
				// inserted after the month: "022" becomes "02/2". setText fires this watcher
				// again, but the text now contains "/", so it does not loop. The cursor is moved
				// to the end.
				if (input.length() > 2 && !input.contains("/")) {

					String firstTwo = input.substring(0, 2);
					String rest = input.substring(2);
					String format = firstTwo + "/" + rest;
					editTextCardDate.setText(format);
					editTextCardDate
							.setSelection(format.length());
				}
			}
		});
		imageViewHelpCardDate.setOnClickListener(view -> mostrarMensaje("TALRINIA",
				"El mes y los últimos dos dígitos del año de expiración. Por ejemplo, para febrero de 2022, ingresa 02/22."));
		imageViewHelpCardCVC.setOnClickListener(view -> mostrarMensaje("TALRINIA",
				"El CVC de tu tarjeta, o valor de verificación de la tarjeta, es el código de 3 o 4 dígitos que aparece en el reverso o en el frente de tu tarjeta."));
		buttonAddCreditCard.setOnClickListener(view -> {

			int month;
			int year;

			// Text without a slash makes index [1] throw ArrayIndexOutOfBoundsException, and
			// non-digits throw NumberFormatException. Both are caught here. "02/22" yields month 2
			// and year 22. Nothing here checks the range, so a bad month is only reported by
			// Stripe's invalid_expiry codes.
			try {
				month = Integer.parseInt(editTextCardDate.getText().toString().split("/")[0]);
				year = Integer.parseInt(editTextCardDate.getText().toString().split("/")[1]);
			} catch (Exception e) {

				mostrarMensaje("Información",
						"La fecha de caducidad introducida no es válida. Por favor, utilice el formato mm/aa. Por ejemplo, para febrero de 2022, ingresa 02/22.");
				return;
			}
			// The number is trimmed but keeps the dashes added by the watcher above.
			createPaymentMethodStripe(editTextCardNumber.getText().toString().trim(), month,
					year, editTextCardCVC.getText().toString().trim());
		});
	}

	@Override
	public void onBackPressed() {
		backToActivityWithResult(false);
	}

	/**
	 * Sets the result on an empty Intent and then finishes with the left transition. The list
	 * screen's onActivityResult reloads the cards whatever this code is.
	 */
	public final void backToActivityWithResult(boolean isSuccess) {
		Intent intent = new Intent();
		if (isSuccess) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		finishActivityWithBackTypeEntry(TypeEntry.LEFT);
	}

	public void createPaymentMethodStripe(String cardNumber, int cardMonth, int cardYear, String cardCVC) {

		// The overlay stays visible until one of the terminal callbacks below hides it.
		withoutConexionView.setVisibility(View.VISIBLE);

		// A new Stripe client is created on every click, using the publishable key from resources.
		Stripe stripe = new Stripe(getApplicationContext(), getString(R.string.stripe_publishable_key));
		stripe.createSource(SourceParams.createCardParams(
				new CardParams(cardNumber, cardMonth, cardYear, cardCVC)), new ApiResultCallback<Source>() {
			@Override
			public void onSuccess(@NonNull Source source) {
				// The second step of the chain (create source, attach, set default).
				// requireNonNull throws if Stripe returns a source without an id.
				customerSession.addCustomerSource(Objects.requireNonNull(source.getId()), source.getType(),
						new CustomerSession.SourceRetrievalListener() {

							@Override
							public void onSourceRetrieved(@NonNull Source source) {
								registerFirebaseEventClick(EditProfileDataPaymentMethodAddActivity.class.getSimpleName(), "boton añadir tarjeta", null, "add_payment_info");
								setDefaultPaymentMethodForCustomer(source);
							}

							@Override
							public void onError(int errorCode, @NonNull String errorMessage,
							                    @Nullable StripeError stripeError) {
								// Falls back to an empty code when Stripe gives no error object or
								// no code.
								String code = stripeError != null && stripeError.getCode() != null ? stripeError.getCode() : "";
								withoutConexionView.setVisibility(View.GONE);
								mostrarMensaje("TALRINIA", "Se ha producido un error al añadir la tarjeta. Inténtelo de nuevo más tarde.");
								FirebaseCrashlytics.getInstance().recordException(new Exception("Error al añadir el source creado al usuario " + code));
								Log.d("TALRINIA-LOG", "Error al añadir el source creado al usuario  " + code);
							}
						});
			}

			@Override
			public void onError(@NonNull Exception e) {
				withoutConexionView.setVisibility(View.GONE);
				try {
					// Only an InvalidRequestException carrying a StripeError yields a code. Every
					// other exception gives "", which reaches the default branch.
					String code = e instanceof InvalidRequestException && ((InvalidRequestException) e).getStripeError() != null && ((InvalidRequestException) e).getStripeError().getCode() != null ? ((InvalidRequestException) e).getStripeError().getCode() : "";
					// Known card errors get a specific message. Any other code, including "", is
					// thrown into the catch below. The catch shows the generic message, logs the
					// code, and records the original exception e with Crashlytics.
					switch (Objects.requireNonNull(code)) {
						case "incorrect_number":
						case "invalid_number":
							mostrarMensaje("Información", "El número de tarjeta introducido no es válido.");
							break;
						case "invalid_expiry_month":
						case "invalid_expiry_year":
							mostrarMensaje("Información", "La fecha de caducidad introducida no es válida.");
							break;
						case "invalid_cvc":
							mostrarMensaje("Información", "El CVC introducido no es válido.");
							break;
						case "card_declined":
							mostrarMensaje("Información", "La tarjeta introducida ha sido rechazada");
							break;
						default:
							throw new Exception("Error al añadir la tarjeta no controlado - Error Code -> " + code);
					}
				} catch (Exception error) {
					mostrarMensaje("TALRINIA", "Se ha producido un error al añadir la tarjeta. Inténtelo de nuevo más tarde.");
					Log.d("TALRINIA-LOG", "Se ha producido un error al crear la tarjeta.  " + error.getMessage());
					e.printStackTrace();
					FirebaseCrashlytics.getInstance().recordException(e);
				}
			}
		});
	}

	/**
	 * Both callbacks report "card created" and return RESULT_OK. By this point the source is
	 * already attached to the customer, so a failure to make it the default is only logged and
	 * recorded.
	 */
	private void setDefaultPaymentMethodForCustomer(Source source) {
		customerSession.setCustomerDefaultSource(Objects.requireNonNull(source.getId()), source.getType(),
				new CustomerSession.CustomerRetrievalListener() {
					@Override
					public void onCustomerRetrieved(@NonNull Customer customer) {
						withoutConexionView.setVisibility(View.GONE);
						Log.d("TALRINIA-LOG", "Tarjeta seleccionada correctamente");
						mostrarMensajeToastAUsuario("Tarjeta creada correctamente.");
						backToActivityWithResult(true);
					}

					@Override
					public void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError) {
						withoutConexionView.setVisibility(View.GONE);
						FirebaseCrashlytics.getInstance().recordException(new Exception("Se ha producido un error al seleccionar por defecto el método de pago creado."));
						Log.d("TALRINIA-LOG", "Tarjeta seleccionada incorrectamente " + (stripeError != null && stripeError.getCode() != null ? stripeError.getCode() : ""));
						mostrarMensajeToastAUsuario("Tarjeta creada correctamente.");
						backToActivityWithResult(true);
					}
				});
	}
}
