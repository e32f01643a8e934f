/*
 * Listener that receives a selected option as an untyped Object plus a category id.
 */
package talrinia.talrinia.com.talrinia.callbacks;

public interface IcallBackItemOptionSelected {

    void callback(Object optionSelected, int categoryId);
}
