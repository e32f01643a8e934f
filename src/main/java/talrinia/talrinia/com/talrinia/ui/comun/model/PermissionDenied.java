/*
 * A serializable record of one denied permission: its name, the last time it was asked for as a
 * string, and three day counts. Identity rests on the permission name alone, so two records with
 * the same name are equal whatever their dates or counts, which lets a set or map hold one record
 * per permission. The days-until-asking-again count is capped by the stored maximum whenever it is
 * set through its setter.
 */
package talrinia.talrinia.com.talrinia.ui.comun.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class PermissionDenied implements Serializable {

    public String permission;
    public String lastDateAskForPermission;
    /**
     * Starts at 1 and is not checked against the maximum until the setter is used.
     */
    public int numDaysForAskAgain = 1;     //Número de días por defecto para que vuelva a pedir esa permission
    public int numDaysMultiplyFactor = 5;   // Factor multiplicador del número de días
    public int numDaysMaxForAskAgain = 150; // Número de días máximo en el que vuelve a pedir el permiso

    public PermissionDenied(String permission, String lastDateAskForPermission){
        this.permission = permission;
        this.lastDateAskForPermission = lastDateAskForPermission;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public String getLastDateAskForPermission() {
        return lastDateAskForPermission;
    }

    public void setLastDateAskForPermission(String lastDateAskForPermission) {
        this.lastDateAskForPermission = lastDateAskForPermission;
    }

    public int getNumDaysForAskAgain() {
        return numDaysForAskAgain;
    }

    /**
     * Stores the smaller of the argument and the current maximum; with the default maximum of 150,
     * passing 250 stores 150 and passing 30 stores 30. Values below the maximum, including zero or
     * negatives, pass through unchanged.
     */
    public void setNumDaysForAskAgain(int numDays) {
        this.numDaysForAskAgain = Math.min(numDays, numDaysMaxForAskAgain);
    }

    public int getNumDaysMultiplyFactor() {
        return numDaysMultiplyFactor;
    }

    public void setNumDaysMultiplyFactor(int numDaysMultiplyFactor) {
        this.numDaysMultiplyFactor = numDaysMultiplyFactor;
    }

    public int getNumDaysMaxForAskAgain() {
        return numDaysMaxForAskAgain;
    }

    /**
     * Lowering the maximum does not re-clamp numDaysForAskAgain; it only limits later calls to
     * setNumDaysForAskAgain.
     */
    public void setNumDaysMaxForAskAgain(int numDaysMaxForAskAgain) {
        this.numDaysMaxForAskAgain = numDaysMaxForAskAgain;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o instanceof PermissionDenied) {
            PermissionDenied permissionDenied = (PermissionDenied) o;
            return permission.equals(permissionDenied.permission);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return permission.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "PermissionDenied{" +
                "permission='" + permission + '\'' +
                ", lastDateAskForPermission='" + lastDateAskForPermission + '\'' +
                ", numDaysForAskAgain=" + numDaysForAskAgain +
                ", numDaysMultiplyFactor=" + numDaysMultiplyFactor +
                ", numDaysMaxForAskAgain=" + numDaysMaxForAskAgain +
                '}';
    }
}
