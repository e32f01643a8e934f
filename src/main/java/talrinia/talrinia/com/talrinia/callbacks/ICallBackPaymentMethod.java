/*
 * Listener that passes a chosen Stripe PaymentMethod back to its implementer.
 */
package talrinia.talrinia.com.talrinia.callbacks;

import com.stripe.android.model.PaymentMethod;

public interface ICallBackPaymentMethod {
    void onClickPaymentMethod(PaymentMethod paymentMethod);
}
