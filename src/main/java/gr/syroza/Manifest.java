/*
 * Holds the app's cloud-to-device message permission name as a constant.
 */
package gr.syroza;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "gr.syroza.permission.C2D_MESSAGE";
    }
}
