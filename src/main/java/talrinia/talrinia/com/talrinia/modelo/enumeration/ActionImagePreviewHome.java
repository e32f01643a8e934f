/*
 * Action kinds for a home image preview; it has one constant, OPEN_URL.
 */
package talrinia.talrinia.com.talrinia.modelo.enumeration;

public enum ActionImagePreviewHome {

    OPEN_URL
}
