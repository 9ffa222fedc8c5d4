/*
 * Loads the native library app when the class initializes and declares one native string getter.
 */
package at.evterel.br.utils;

public class LoadProperties {

    static {
        System.loadLibrary("app");
    }

    public static native String stringAUFromJNI();
}
