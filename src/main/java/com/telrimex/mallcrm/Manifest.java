/*
 * Exposes one constant string naming the app's custom C2D_MESSAGE permission.
 */
package com.telrimex.mallcrm;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.telrimex.mallcrm.permission.C2D_MESSAGE";
    }
}
