/*
 * Calls MessageLogger.DefaultImpls.logWithError by hand: with 4 in the int argument the given
 * throwable becomes null, with 0 it is passed through, and a non-null last argument throws
 * UnsupportedOperationException.
 */
package view;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MessageLoggerTest {

    @Test
    public void defaultArgumentDropsTheThrowableAndSuperCallsAreRefused() {
        List<Object> logged = new ArrayList<>();
        MessageLogger logger = new MessageLogger() {
            @Override
            public void logWithError(String tag, String message, Throwable throwable) {
                logged.add(tag + ":" + message + ":" + throwable);
            }

            @Override
            public void log(String tag, String message) {
            }
        };
        Exception given = new Exception("x");
        MessageLogger.DefaultImpls.logWithError(logger, "t", "m", given, 4, null);
        MessageLogger.DefaultImpls.logWithError(logger, "t", "m", given, 0, null);
        assertEquals(List.of("t:m:null", "t:m:" + given), logged);

        assertThrows(UnsupportedOperationException.class,
                () -> MessageLogger.DefaultImpls.logWithError(logger, "t", "m", null, 4, new Object()));
        // The refused call added nothing to the log.
        assertEquals(2, logged.size());
    }
}
