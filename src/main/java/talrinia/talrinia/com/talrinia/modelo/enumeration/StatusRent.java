/*
 * Rent status values from REQUEST through FINALIZED; declaration order sets ordinal().
 */
package talrinia.talrinia.com.talrinia.modelo.enumeration;

public enum StatusRent {

    REQUEST, REJECTED, CANCELED, ACCEPTED, PAYMENT_REQUEST, DELIVERED, RETURNED, FINALIZED
}
