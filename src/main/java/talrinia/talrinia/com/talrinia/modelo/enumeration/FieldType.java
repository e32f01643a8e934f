/*
 * Three field kinds whose toString gives back each constant's exact name.
 */
package talrinia.talrinia.com.talrinia.modelo.enumeration;

import androidx.annotation.NonNull;

public enum FieldType {
    MULTIPLE_COLOR, SIMPLE_SQUAD, SIMPLE_LIST;
    @NonNull
    @Override
    public String toString() {
        // Each branch returns the same text as name(), so MULTIPLE_COLOR prints as
        // "MULTIPLE_COLOR"; the default branch cannot be reached with these three constants.
        switch(this) {

            case MULTIPLE_COLOR: return "MULTIPLE_COLOR";
            case SIMPLE_SQUAD:   return "SIMPLE_SQUAD";
            case SIMPLE_LIST:    return "SIMPLE_LIST";
            default:             return "";
        }
    }
}
