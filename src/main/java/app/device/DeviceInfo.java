package app.device;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

public final class DeviceInfo {
    /**
     * Callers must handle null; errors other than NoClassDefFoundError still propagate.
     */
    @Nullable
    public static String getKotlinVersion() {
        // The class may be missing at runtime, in which case there is no info.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
