package view;

public interface MessageLogger {
    void logWithError(String tag, String message, Throwable throwable);

    void log(String tag, String message);

    /**
     * Static entry point for calls that leave arguments at their defaults. mask is a bitmask of
     * the defaulted arguments.
     */
    final class DefaultImpls {
        public static void logWithError(MessageLogger logger, String tag, String msg, Throwable throwable,
                int mask,
                Object superMarker) {
            // A non-null superMarker always throws, so nothing is logged.
            if (superMarker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: e");
            } else {
                // bit 4 set: the throwable argument was left at its default
                if ((mask & 4) != 0) {
                    throwable = null;
                }
                logger.logWithError(tag, msg, throwable);
            }
        }
    }
}
