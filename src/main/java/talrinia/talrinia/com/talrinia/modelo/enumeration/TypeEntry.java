/*
 * Three entry directions, RIGHT, LEFT and NONE, with no behaviour attached.
 */
package talrinia.talrinia.com.talrinia.modelo.enumeration;

public enum TypeEntry {
    RIGHT, LEFT, NONE;


}
