/*
 * Mutable static settings shared by the whole app: debug and log switches, injected CSS and
 * script, HTML page scaffolding, the WebView asset base URL and the splash image file name.
 */
package app.ui;

public class AppConstants {
    public static boolean isDebugMode = false;
    public static boolean isLogActive = false;

    public static String customCss = "";
    public static String customScript = "";

    public static String globalCss = "<!-- [GLOBAL CSS] -->";

    public static String htmlHeader = "<html><head><style>[theme settings CSS]</style></head><body>";
    public static String htmlHeaderDefault = "<html><head><style>[theme settings CSS]</style></head><body>";

    public static String assetBaseUrl = "file:///android_asset/";

    public static String splashImageName = "splashscreen.jpeg";
}
