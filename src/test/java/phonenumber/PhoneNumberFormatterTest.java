/*
 * Checks that PhoneNumberFormatter.formatByRegion regroups digits with dashes in place by region
 * code, with a leading +1 or +81 choosing the layout over the given region. It also checks that
 * detectRegion maps en-MP to 1, Japan to 2 and Germany to 0, and that formatForDefaultLocale
 * follows the default locale.
 */
package phonenumber;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormatterTest {

    /**
     * Formats a mutable copy in place and returns whatever the formatter left in the buffer.
     */
    private static String format(String number, int region) {
        SpannableStringBuilder text = new SpannableStringBuilder(number);
        PhoneNumberFormatter.formatByRegion(text, region);
        return text.toString();
    }

    @Test
    public void numbersAreLaidOutByRegionAndByLeadingCountryCode() {
        assertEquals("1-555-123-4567", format("15551234567", 1));
        // Existing dashes are regrouped, so 555-12-34 comes out as 555-1234.
        assertEquals("555-1234", format("555-12-34", 1));
        assertEquals("+1-555-123-4567", format("+15551234567", 0));
        // A number with a letter in it is left untouched.
        assertEquals("555x1234", format("555x1234", 1));

        assertEquals("03-1234-5678", format("0312345678", 2));
        assertEquals("090-1234-5678", format("09012345678", 2));
        assertEquals("0120-123-456", format("0120123456", 2));
        assertEquals("045-123-4567", format("0451234567", 2));
        assertEquals("+81-90-1234-5678", format("+819012345678", 1));

        // An unhandled country code (+44) and region 0 both leave the digits as they were.
        assertEquals("+445551234567", format("+445551234567", 1));
        assertEquals("5551234567", format("5551234567", 0));
    }

    @Test
    public void regionComesFromTheLocale() {
        assertEquals(1, PhoneNumberFormatter.detectRegion(new Locale("en", "MP")));
        assertEquals(2, PhoneNumberFormatter.detectRegion(Locale.JAPAN));
        assertEquals(0, PhoneNumberFormatter.detectRegion(Locale.GERMANY));

        // The default locale is shared by the whole JVM, so finally puts it back for the tests
        // that follow.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.JAPAN);
            assertEquals("03-1234-5678", PhoneNumberFormatter.formatForDefaultLocale("0312345678"));
            Locale.setDefault(Locale.CANADA);
            assertEquals("555-123-4567", PhoneNumberFormatter.formatForDefaultLocale("5551234567"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
