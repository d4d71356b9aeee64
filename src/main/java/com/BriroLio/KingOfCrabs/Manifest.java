/*
 * Holds the package-qualified C2D_MESSAGE permission name as a string constant.
 */
package com.BriroLio.KingOfCrabs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.BriroLio.KingOfCrabs.permission.C2D_MESSAGE";
    }
}
