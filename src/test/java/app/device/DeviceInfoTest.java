/*
 * Checks that DeviceInfo.getKotlinVersion gives exactly three dot-separated numbers, with the
 * returned text as the failure message.
 */
package app.device;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceInfoTest {

    @Test
    public void infoIsTheRuntimeVersion() {
        String info = DeviceInfo.getKotlinVersion();
        assertTrue(info, info.matches("\\d+\\.\\d+\\.\\d+"));
    }
}
