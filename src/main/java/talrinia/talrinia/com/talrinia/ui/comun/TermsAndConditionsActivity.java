/*
 * Shows the terms and conditions as HTML text with tappable links, plus accept and reject buttons.
 * Accepting calls onBackPressed, so accepting and pressing back both leave through
 * finishActivityWithBackTypeEntry with TypeEntry.NONE. Rejecting first asks for confirmation in a
 * dialog and, if confirmed, closes the task's activities and ends the process.
 */
package talrinia.talrinia.com.talrinia.ui.comun;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.modelo.enumeration.TypeEntry;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackCustomAlertDialog;
import talrinia.talrinia.com.talrinia.util.dialogs.views.CustomAlertDialog;

public class TermsAndConditionsActivity extends BaseActivity {
	public Button buttonReject;
	public Button buttonAccept;
	public TextView textViewPrivacyPoliticy;

	/**
	 * super is not called, so the default back handling is skipped and leaving is left entirely to
	 * the inherited method.
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public void onBackPressed() {
		finishActivityWithBackTypeEntry(TypeEntry.NONE);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_and_conditions);
		// The three views must be looked up before loadViews and loadEvents run, since both
		// dereference these fields.
		buttonReject = this.findViewById(R.id.button_Reject);
		buttonAccept = this.findViewById(R.id.button_Accept);
		textViewPrivacyPoliticy = this.findViewById(R.id.textView_TermsAndConditions);
		loadViews();
		loadEvents();
	}


	public final void loadViews() {
		// Without the link movement method, links in the converted HTML are drawn but do not
		// respond to taps.
		textViewPrivacyPoliticy.setMovementMethod(LinkMovementMethod.getInstance());
		textViewPrivacyPoliticy.setText(Html.fromHtml(getString(R.string.terms_and_conditions)));
		ponerStatusBarColorClaro(R.color.blanco_ffffff);
	}

	public final void loadEvents() {
		buttonReject.setOnClickListener(view -> {
			// The confirmation dialog is shown only while the activity is not finishing.
			if (getActivity() != null && !getActivity().isFinishing())
				showMessage("Talrinia",
						"Si rechazas los terminos y condiciones se cerrará la aplicación y no podrás " +
								"utilizarla. ¿Estás seguro de que deseas continuar?",
						"Sí, Rechazar", "Cancelar", true, CustomAlertDialog.Animation.POP,
						new ICallbackCustomAlertDialog() {
							@Override
							public void onClickPositiveButton() {
								// finishAffinity finishes this activity and those below it in the
								// task before System.exit ends the process.
								finishAffinity();
								System.exit(0);
							}

							@Override
							public void onClickNegativeButton() {
							}
						});
		});

		buttonAccept.setOnClickListener(view -> {
			// Accepting reuses the back handling, so acceptance and back produce the same result.
			TermsAndConditionsActivity.this.onBackPressed();
		});
	}


}
