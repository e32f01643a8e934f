/*
 * Builds a problem-reporting Dialog through a fluent Builder that stores a message, cancelability
 * and a callback. build() takes a pop-themed Dialog from getAnimationDialog(), removes the title
 * bar, makes the window background transparent, applies cancelability and inflates
 * dialog_manage_problem. The WhatsApp, email and in-app buttons each forward to the matching
 * callback method and then dismiss, while the cancel button only dismisses. Unlike
 * CustomAlertDialog there is no animation choice and no optional button text.
 */
package talrinia.talrinia.com.talrinia.util.dialogs.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textview.MaterialTextView;

import java.util.Optional;

import talrinia.talrinia.com.talrinia.R;
import talrinia.talrinia.com.talrinia.util.dialogs.callbacks.ICallbackManageProblemDialog;

/**
 * Only a holder for Builder; it has no members of its own.
 */
public class ManageProblemDialog
    {
        /**
         * Builds the problem dialog with a message and WhatsApp, email, in-app and cancel buttons.
         */
        public static class Builder
            {
                // =========================================================================================
                // VARIABLES
                // =========================================================================================
                public final Activity activity;
                /**
                 * Passed to setText unchanged; nothing checks it for null or empty.
                 */
                public String message;
                /**
                 * Defaults to false, so without isCancellable(true) the back key cannot cancel the
                 * dialog; every button still closes it with dismiss().
                 */
                public boolean isCancelable;
                /**
                 * Must be set before the WhatsApp, email or in-app button is clicked; their
                 * handlers call it without a null check.
                 */
                public ICallbackManageProblemDialog callbackManageProblemDialog;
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
                public Builder setMessage(String message)
                    {
                        this.message = message;
                        return this;
                    }
                public Builder setCallbackManageProblemDialog(ICallbackManageProblemDialog callbackManageProblemDialog)
                    {
                        this.callbackManageProblemDialog = callbackManageProblemDialog;
                        return this;
                    }
                public Builder isCancellable(boolean isCancelable)
                    {
                        this.isCancelable = isCancelable;
                        return this;
                    }
                /**
                 * Reads the fields each time it is called, so each call returns a new, separate
                 * Dialog.
                 */
                public Dialog build()
                    {
                        // The theme is fixed at construction, so the Dialog is created before any
                        // window feature or content is set.
                        Dialog dialog = getAnimationDialog();

                        //Remove the title
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                        //Set background as transparent
                        Optional.ofNullable(dialog.getWindow()).ifPresent(window -> window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)));

                        //Set cancelable status
                        dialog.setCancelable(isCancelable);

                        //Set the custom layout
                        dialog.setContentView(R.layout.dialog_manage_problem);

                        //Get all views
                        final MaterialTextView materialTextView_Message = dialog.findViewById(R.id.materialTextView_Message);
                        // Each id must exist in dialog_manage_problem; a missing one leaves null
                        // here, and setOnClickListener throws when build() runs.
                        final MaterialButton materialButton_Whatsapp = dialog.findViewById(R.id.materialButton_Whatsapp);
                        final MaterialButton materialButton_Email = dialog.findViewById(R.id.materialButton_Email);
                        final MaterialButton materialButton_App = dialog.findViewById(R.id.materialButton_App);
                        final MaterialButton materialButton_Cancel = dialog.findViewById(R.id.materialButton_Cancel);

                        //Set all views
                        materialTextView_Message.setText(message);

                        //Click methods
                        materialButton_Whatsapp.setOnClickListener(view ->
                            {
                                // The callback runs while the dialog is still showing; dismiss()
                                // follows only if the callback returns without throwing.
                                callbackManageProblemDialog.onClickWhatsapp();
                                dialog.dismiss();
                            });
                        materialButton_Email.setOnClickListener(view ->
                            {
                                callbackManageProblemDialog.onClickEmail();
                                dialog.dismiss();
                            });
                        materialButton_App.setOnClickListener(view ->
                            {
                                callbackManageProblemDialog.onClickApp();
                                dialog.dismiss();
                            });
                        // Closes without any callback, so the listener learns nothing of a cancel
                        // choice.
                        materialButton_Cancel.setOnClickListener(view -> dialog.dismiss());

                        // Returned unshown; the caller must call show().
                        return dialog;
                    }

                /**
                 * Ignores any animation choice and always returns a Dialog with the pop style.
                 */
                public final Dialog getAnimationDialog()
                    {
                        return new Dialog(activity, R.style.NordanDialogPopTheme);
                    }
            }
    }
