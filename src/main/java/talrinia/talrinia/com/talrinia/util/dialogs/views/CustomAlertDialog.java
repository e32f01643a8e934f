/*
 * Builds a styled alert Dialog from values gathered through a fluent Builder, whose setters each
 * store one field and return the same Builder. build() reads those fields. It picks the window
 * theme with getAnimationDialog(), removes the title bar, makes the window background transparent,
 * applies cancelability and inflates dialog_custom_alert. It then fills the texts and wires both
 * buttons. Each button click dismisses the dialog, and the callback runs first only when it is set
 * and the matching button text is non-empty. Because build() only reads the fields, calling it
 * again makes a separate Dialog from the same values.
 */
package talrinia.talrinia.com.talrinia.util.dialogs.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.util.Optional;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackCustomAlertDialog;

public class CustomAlertDialog
	{
		public static class Builder
			{
				// =========================================================================================
				// VARIABLES
				// =========================================================================================
				public final Activity activity;
				public String title;
				public String message;
				/**
				 * Null or empty keeps the layout's own positive button text and also stops the
				 * positive callback from being wired.
				 */
				public String positiveButtonText;
				/**
				 * Null or empty hides the negative button and stops the negative callback from
				 * being wired.
				 */
				public String negativeButtonText;
				/**
				 * Defaults to false, so unless isCancellable(true) is called the back key cannot
				 * cancel the dialog; the buttons still close it through dismiss().
				 */
				public boolean isCancelable;
				/**
				 * Null falls back to the platform's default dialog theme in getAnimationDialog().
				 */
				public Animation animation;
				/**
				 * Optional; when null, both buttons only dismiss.
				 */
				public ICallbackCustomAlertDialog callbackCustomAlertDialog;
				// =========================================================================================
				// CONSTRUCTORS
				// =========================================================================================
				public Builder(Activity activity)
					{
						this.activity = activity;
					}
				// =========================================================================================
				// METHODS
				// =========================================================================================
				public Builder setTitle(String title)
					{
						this.title = title;
						return this;
					}
				public Builder setMessage(String message)
					{
						this.message = message;
						return this;
					}
				public Builder setPositiveButtonText(String positiveButtonText)
					{
						this.positiveButtonText = positiveButtonText;
						return this;
					}
				public Builder setNegativeButtonText(String negativeButtonText)
					{
						this.negativeButtonText = negativeButtonText;
						return this;
					}
				public Builder setAnimation(Animation animation)
					{
						this.animation = animation;
						return this;
					}
				public Builder setCallbackCustomAlertDialog(ICallbackCustomAlertDialog callbackCustomAlertDialog)
					{
						this.callbackCustomAlertDialog = callbackCustomAlertDialog;
						return this;
					}
				public Builder isCancellable(boolean isCancellable)
					{
						this.isCancelable = isCancellable;
						return this;
					}
				public Dialog build()
					{
						// The theme can only be given when the Dialog is constructed, so the
						// animation choice is resolved first.
						Dialog dialog = getAnimationDialog();

						//Remove the title
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						//Set background as transparent
						Optional.ofNullable(dialog.getWindow()).ifPresent(window -> window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)));

						//Set cancelable status
						dialog.setCancelable(isCancelable);

						//Set the custom layout
						dialog.setContentView(R.layout.dialog_custom_alert);

						//Get all views
						final View background = dialog.findViewById(R.id.background);
						// Each id must exist in dialog_custom_alert; a missing one leaves null
						// here, and the later setText or setOnClickListener throws.
						final MaterialTextView materialTextView_Title = dialog.findViewById(R.id.materialTextView_Title);
						final MaterialTextView materialTextView_Message = dialog.findViewById(R.id.materialTextView_Message);
						final MaterialButton materialButton_Negative = dialog.findViewById(R.id.materialButton_Negative);
						final MaterialButton materialButton_Positive = dialog.findViewById(R.id.materialButton_Positive);

						//Set all views
						materialTextView_Title.setText(title);
						materialTextView_Message.setText(message);

						//Set the text of buttons
						if (positiveButtonText != null && !positiveButtonText.isEmpty()) materialButton_Positive.setText(positiveButtonText);

						// Example: with negativeButtonText "" the button is hidden here, and it
						// stays hidden because the callback branch below requires non-empty text.
						// With text "No" but no callback, it shows "No" and only dismisses.
						if (negativeButtonText != null && !negativeButtonText.isEmpty()) materialButton_Negative.setText(negativeButtonText);
						else materialButton_Negative.setVisibility(View.GONE);

						//Click events
						if (callbackCustomAlertDialog != null && positiveButtonText != null && !positiveButtonText.isEmpty())
							{
								// The callback runs before dismiss(). Example: with a callback set
								// but positiveButtonText null, this branch is skipped and the
								// positive button only dismisses without calling
								// onClickPositiveButton().
								materialButton_Positive.setOnClickListener(v ->
									{
										//Do callback
										callbackCustomAlertDialog.onClickPositiveButton();
										//Close the dialog
										dialog.dismiss();
									});
							}
						else materialButton_Positive.setOnClickListener(v -> dialog.dismiss());

						if (callbackCustomAlertDialog != null && negativeButtonText != null && !negativeButtonText.isEmpty())
							{
								materialButton_Negative.setVisibility(View.VISIBLE);
								materialButton_Negative.setOnClickListener(v ->
									{
										//Do callback
										callbackCustomAlertDialog.onClickNegativeButton();
										//Close the dialog
										dialog.dismiss();
									});
							}
						else materialButton_Negative.setOnClickListener(v -> dialog.dismiss());

						// Returned without being shown; the caller must call show().
						return dialog;
					}

				public final Dialog getAnimationDialog()
					{
						// Switching on a null enum throws NullPointerException, so the null case
						// is handled before the switch.
						if (animation == null) return new Dialog(activity);
						switch (animation)
							{
								case POP:
									return new Dialog(activity, R.style.NordanDialogPopTheme);
								case SLIDE:
									return new Dialog(activity, R.style.NordanDialogSlideTheme);
								case SIDE:
									return new Dialog(activity, R.style.NordanDialogSideTheme);
								default:
									return new Dialog(activity);
							}
					}
			}

		/**
		 * Chosen through setAnimation(); each constant maps to its own dialog style in
		 * getAnimationDialog().
		 */
		public enum Animation
			{
				POP, SIDE, SLIDE
			}
	}
