/*
 * Two photo size constants, PHOTO_SIZE_1_1 and PHOTO_SIZE_3_4, with no behaviour.
 */
package talrinia.talrinia.com.talrinia.modelo.enumeration;

public enum PhotoSize {

    PHOTO_SIZE_1_1, PHOTO_SIZE_3_4

}
