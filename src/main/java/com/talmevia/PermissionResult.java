/*
 * Wraps parallel arrays of permission names and grant codes for indexed reads; a null names array
 * reads as length zero.
 */
package com.talmevia;

public class PermissionResult
{
    public String[] permissions;
    public int[] granted;

    public int getLength()
    {
        return permissions == null ? 0 : permissions.length;
    }

    public String getPermission(int i)
    {
        return permissions[i];
    }

    public int getGranted(int i)
    {
        return granted[i];
    }
}
