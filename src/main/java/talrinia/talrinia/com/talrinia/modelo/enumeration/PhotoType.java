/*
 * Two photo shape choices, SQUARE_RECTANGLE and CIRCLE, with no behaviour attached.
 */
package talrinia.talrinia.com.talrinia.modelo.enumeration;

public enum PhotoType {

    SQUARE_RECTANGLE, CIRCLE


}
