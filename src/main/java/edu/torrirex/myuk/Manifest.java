/*
 * Declares the app's custom C2D_MESSAGE permission name as a constant string.
 */
package edu.torrirex.myuk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "edu.torrirex.myuk.permission.C2D_MESSAGE";
    }
}
