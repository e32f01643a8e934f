/*
 * Declares a class with no fields, methods or behaviour.
 */
package talrinia.talrinia.com.talrinia.ui.profile.adapters;

public class PaymentMethodAdapterViewOld {}
