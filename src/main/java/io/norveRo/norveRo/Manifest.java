/*
 * Holds the app's custom permission name as a string constant.
 */
package io.norveRo.norveRo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "io.norveRo.norveRo.permission.C2D_MESSAGE";
    }
}
