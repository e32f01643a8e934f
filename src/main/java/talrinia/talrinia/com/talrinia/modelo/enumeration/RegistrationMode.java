/*
 * Distinguishes two registration modes, TALRINIA and GOOGLE, with no behaviour attached.
 */
package talrinia.talrinia.com.talrinia.modelo.enumeration;

public enum RegistrationMode {

    TALRINIA, GOOGLE;

}
