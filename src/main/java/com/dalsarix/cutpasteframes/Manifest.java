/*
 * Exposes the app's custom message permission name as a string constant.
 */
package com.dalsarix.cutpasteframes;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalsarix.cutpasteframes.permission.C2D_MESSAGE";
    }
}
