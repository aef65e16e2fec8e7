/*
 * Holds the name of a custom C2D_MESSAGE permission as a string constant.
 */
package com.bradeto.payamneshan;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.prgguru.example.permission.C2D_MESSAGE";
    }
}
