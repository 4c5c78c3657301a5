/*
 * Holds a C2D_MESSAGE permission name, reachable as Manifest.permission.C2D_MESSAGE within this
 * package.
 */
package non.professional.developer.bluelightfilterpro;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="non.professional.developer.bluelightfilterpro.permission.C2D_MESSAGE";
    }
}
