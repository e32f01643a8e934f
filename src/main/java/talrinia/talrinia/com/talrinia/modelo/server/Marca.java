/*
 * FieldDatum subtype with no members of its own, used as the element type of the Marca list.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

public class Marca extends FieldDatum {
}
