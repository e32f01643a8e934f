/*
 * Adds no members to FieldDatum; it is only a distinct subtype of it.
 */
package talrinia.talrinia.com.talrinia.modelo.server;

public class Talla extends FieldDatum {


}
