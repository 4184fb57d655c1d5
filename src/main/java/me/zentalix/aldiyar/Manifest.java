/*
 * Holds the name of the app's own C2D_MESSAGE permission as a constant string.
 */
package me.zentalix.aldiyar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="me.zentalix.aldiyar.permission.C2D_MESSAGE";
    }
}
