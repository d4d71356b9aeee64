/*
 * Holds parallel arrays of permission names and grant codes read by index; only getLength
 * tolerates a null array.
 */
package com.brimeto.nativeutility;

public class PermissionResult {
    public String[] permissions;
    public int []    granted;

    public String getPermission(int index){
        return permissions[index];
    }

    public int getGranted(int index){
        return granted[index];
    }

    public int getLength(){
        return (permissions == null ? 0 : permissions.length);
    }
}
