/*
 * Lists the Stripe customer's card payment methods, lets the user tap one to make it the default,
 * and opens the add-card screen. Loading is a two-step chain. getCustomerStripe opens a
 * CustomerSession and retrieves the customer, then getListPaymentsMethodsStrype fetches the card
 * methods into listPaymentMethods and builds a fresh adapter. The refresh callback on the error
 * view retries whichever step is still missing. Any return from the add screen runs the whole
 * chain again.
 */
package talrinia.talrinia.com.talrinia.ui.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.stripe.android.CustomerSession;
import com.stripe.android.StripeError;
import com.stripe.android.model.Customer;
import com.stripe.android.model.PaymentMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.callbacks.ICallBackPaymentMethod;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.rest.ExampleEphemeralKeyProvider;
import talrinia.talrinia.com.talrinia.ui.comun.BaseActivity;
import talrinia.talrinia.com.talrinia.ui.comun.views.WithoutConexionView;
import talrinia.talrinia.com.talrinia.ui.profile.adapters.PaymentMethodAdapterView;
import talrinia.talrinia.com.talrinia.util.MyApplication;
import talrinia.talrinia.com.talrinia.util.Constantes;

public class EditProfileDataPaymentMethodListActivity extends BaseActivity {

	public LinearLayout linearLayoutContent;
	public ImageView imageViewToolbarBack;
	public WithoutConexionView withoutConexionView;
	public RecyclerView recyclerViewListPaymentMethods;
	public TextView textViewAddCard;
	public CustomerSession customerSession;
	/**
	 * Null until the first successful retrieval. The refresh callback uses it to pick which step
	 * to retry. It is replaced after a default change so the adapter receives the updated
	 * customer.
	 */
	public Customer customer;
	/**
	 * Handed to each adapter and called with the tapped PaymentMethod. It is assigned in
	 * loadEvents, which runs before any adapter is built.
	 */
	public ICallBackPaymentMethod iCallBackPaymentMethod;

	/**
	 * The same list instance is passed to every adapter. It is cleared and refilled on each fetch.
	 */
	public final List<PaymentMethod> listPaymentMethods = new ArrayList<>();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit_data_payment_method_list);
		imageViewToolbarBack = findViewById(R.id.imageView_ToolbarBack);
		withoutConexionView = findViewById(R.id.withoutConexionView);
		linearLayoutContent = findViewById(R.id.linearLayout_Content);
		recyclerViewListPaymentMethods = findViewById(R.id.recyclerView_ListPaymentMethods);
		textViewAddCard = findViewById(R.id.textView_AddCard);
		ponerStatusBarColorClaro(R.color.blanco_ffffff);
		loadEvents();
		loadViews();
		withoutConexionView.setVisibility(View.VISIBLE);
		linearLayoutContent.setVisibility(View.GONE);
		withoutConexionView.showLoading();
		getCustomerStripe();
	}

	public final void loadViews() {
		withoutConexionView.setVisibility(View.VISIBLE);
		linearLayoutContent.setVisibility(View.GONE);
		withoutConexionView.showLoading();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
		// A missing separator drawable fails here with a NullPointerException instead of when the
		// divider is drawn.
		Drawable drawableDividerItemDecoration = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.background_recyclerview_separation);
		Objects.requireNonNull(drawableDividerItemDecoration);
		divider.setDrawable(drawableDividerItemDecoration);
		recyclerViewListPaymentMethods.addItemDecoration(divider);
		recyclerViewListPaymentMethods.setLayoutManager(linearLayoutManager);
	}

	public final void loadEvents() {
		imageViewToolbarBack.setOnClickListener(view -> onBackPressed());
		withoutConexionView.setiCallBackRefresh(() -> {
			// With no customer yet, the whole chain restarts. Otherwise only the card list is
			// fetched again.
			if (customer == null) {
				getCustomerStripe();
			} else {
				getListPaymentsMethodsStrype();
			}
		});
		iCallBackPaymentMethod = this::setDefaultPaymentMethodForCustomer;

		textViewAddCard.setOnClickListener(view -> {
			registerFirebaseEventClick(EditProfileDataPaymentMethodListActivity.class.getSimpleName(), "texto añadir nueva tarjeta", null, null);
			// The add screen is opened with REQUEST_ADD_NEW_CREDITCARD. Its result arrives in
			// onActivityResult.
			cambiarPantalla(EditProfileDataPaymentMethodAddActivity.class, TypeEntry.RIGHT, false, Constantes.REQUEST_ADD_NEW_CREDITCARD, null, false);
		});
	}

	@Override
	public void onBackPressed() {
		finishActivityWithBackTypeEntry(TypeEntry.LEFT);
	}

	@SuppressLint("NotifyDataSetChanged")
	public final void showPaymentMethodList() {
		// A new adapter is built with the current customer, so a changed default shows without
		// fetching the list again.
		recyclerViewListPaymentMethods.setAdapter(new PaymentMethodAdapterView(customer, listPaymentMethods, iCallBackPaymentMethod));
		if (recyclerViewListPaymentMethods.getAdapter() != null) {
			recyclerViewListPaymentMethods.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// Neither requestCode nor resultCode is checked, so a cancelled add screen also triggers a
		// full reload.
		super.onActivityResult(requestCode, resultCode, data);
		withoutConexionView.setVisibility(View.VISIBLE);
		linearLayoutContent.setVisibility(View.GONE);
		withoutConexionView.showLoading();
		getCustomerStripe();
	}

	public final void getCustomerStripe() {
		// The session is initialised again on every call. customerSession is then taken afresh
		// from getInstance so the later steps use this session.
		CustomerSession.initCustomerSession(this, new ExampleEphemeralKeyProvider());
		customerSession = CustomerSession.getInstance();
		customerSession.retrieveCurrentCustomer(new CustomerSession.CustomerRetrievalListener() {
			@Override
			public void onCustomerRetrieved(@NonNull Customer customerStripe) {
				customer = customerStripe;
				getListPaymentsMethodsStrype();
			}

			@Override
			public void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError) {
				withoutConexionView.showWithoutConexion("Se ha producido un error al realizar la conexión. Por favor, compruebe su conexión y pulse sobre el botón de refrescar para volver a intentarlo. Si el problema persiste, contacte con talrinia.");
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error al obtener el customer (STRIPE)"));
			}
		});
	}

	public final void getListPaymentsMethodsStrype() {
		// Clearing before the request keeps repeated loads from duplicating entries.
		listPaymentMethods.clear();
		customerSession.getPaymentMethods(PaymentMethod.Type.Card, new CustomerSession.PaymentMethodsRetrievalListener() {
			@Override
			public void onPaymentMethodsRetrieved(@NonNull List<PaymentMethod> paymentMethods) {
				// Methods without card details are skipped. An empty result still hides the
				// overlay and shows an empty list.
				if (!paymentMethods.isEmpty()) {
					for (PaymentMethod paymentMethod : paymentMethods) {
						if (paymentMethod.card != null) {
							Log.d("testcustumer", paymentMethod.id != null ? paymentMethod.id : "");
							Log.d("testcustumer", paymentMethod.card.last4 != null ? paymentMethod.card.last4 : "");
							Log.d("testcustumer", paymentMethod.card.expiryMonth + "/" + paymentMethod.card.expiryYear);
							listPaymentMethods.add(paymentMethod);
						}
					}
				}
				withoutConexionView.setVisibility(View.GONE);
				linearLayoutContent.setVisibility(View.VISIBLE);
				showPaymentMethodList();
			}

			@Override
			public void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError) {
				// The error view offers refresh. Since customer is already set, refresh repeats
				// only this step.
				withoutConexionView.showWithoutConexion("Se ha producido un error al realizar la conexión. Por favor, compruebe su conexión y pulse sobre el botón de refrescar para volver a intentarlo. Si el problema persiste, contacte con talrinia.");
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error al obtener el customer (STRIPE)" + (stripeError != null && stripeError.getMessage() != null ? stripeError.getMessage() : "")));
			}
		});
	}

	private void setDefaultPaymentMethodForCustomer(PaymentMethod paymentMethod) {
		// The payment method id is sent with the type as the string form of
		// PaymentMethod.Type.Card. On success the returned customer replaces the field and the
		// list is rebuilt from the cached methods. On error the list is left as it was.
		customerSession.setCustomerDefaultSource(Objects.requireNonNull(paymentMethod.id), String.valueOf(PaymentMethod.Type.Card), new CustomerSession.CustomerRetrievalListener() {
			@Override
			public void onCustomerRetrieved(@NonNull Customer customerStripe) {
				customer = customerStripe;
				showPaymentMethodList();
			}

			@Override
			public void onError(int errorCode, @NonNull String errorMessage, @Nullable StripeError stripeError) {
				mostrarMensaje("TALRINIA", "Se ha producido un error al seleccionar el método de pago. Por favor, revise su conexión y si el problema persiste pongase en contacto con Talrinia.");
				FirebaseCrashlytics.getInstance().recordException(new Exception("Error al seleccionar la tarjeta por defecto del usuario (STRIPE) " + (stripeError != null && stripeError.getMessage() != null ? stripeError.getMessage() : "")));
			}
		});
	}
}
