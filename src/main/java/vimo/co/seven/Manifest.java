/*
 * Holds the string name of this package's C2D_MESSAGE permission.
 */
package vimo.co.seven;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="vimo.co.seven.permission.C2D_MESSAGE";
    }
}
