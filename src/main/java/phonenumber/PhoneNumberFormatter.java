package phonenumber;

import android.text.Editable;
import android.text.SpannableStringBuilder;

import java.util.Locale;

public class PhoneNumberFormatter {
    /**
     * Region codes checked by detectRegion. A locale whose country is in this list gets region 1
     * (NANP).
     */
    private static final String[] NANP_COUNTRY_CODES = {"US", "CA", "AS", "AI", "AG", "BS", "BB", "BM",
            "VG", "KY", "DM", "DO", "GD", "GU", "JM", "PR", "MS", "MP", "KN", "LC", "VC", "TT", "TC",
            "VI"};

    public static void formatJapanese(Editable number) {
        JapanesePhoneNumberFormatter.format(number);
    }

    /**
     * Formats phone-numbers for the NANP (North American Numbering Plan; US, Canada, and others).
     * <p>Dashes are placed after a leading country-code 1 (or +1) and after the third and sixth
     * digit; for 7 digit numbers only after the third.</p>
     * <p>Numbers longer than 15 characters are not formatted. If the number contains a plus sign
     * other than as first character, any other character than digits and dashes, or a digit other
     * than 1 right after the plus sign, the original input is restored.
     *
     * @param number The editable number to format
     */
    public static void formatNanp(Editable number) {
        int numSize = number.length();
        // The length counts every character, including the plus sign and any dashes, not just
        // digits.
        if (numSize > 15) return; // too many digits to format
        // Taken before the dashes are stripped. Every rejection path writes it back over the whole
        // number.
        CharSequence original = number.subSequence(0, numSize);

        // Remove all dashes -- they'll be replaced
        for (int i = 0; i < number.length(); ) {
            if (number.charAt(i) == '-') {
                number.delete(i, i + 1);
            } else {
                i++;
            }
        }
        numSize = number.length(); // Reset after removing the dashes

        int[] dashPositions = new int[3]; // at most three dashes are inserted
        int dashNum = 0;

        int digitCount = 0;
        int digitState = 1; // 1: default; 2: after the leading plus; 3: after country-code 1; 4: after a dash
        for (int i = 0; i < numSize; i++) {
            char temp = number.charAt(i);
            switch (temp) {
                case '1':
                    // A 1 before any other digit or right after the plus is the country-code
                    if (digitCount == 0 || digitState == 2) {
                        digitState = 3;
                        break;
                    }
                    // Otherwise it is handled like any other digit
                case '0':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    if (digitState == 2) { // last character was a plus
                        number.replace(0, numSize, original); // restore previous input
                        return;
                    }
                    // Positions are indices in the dash-free text. The dash goes in front of the
                    // digit at that index. The country-code dash, the one before digit 4 and the
                    // one before digit 7 give at most three positions.
                    if (digitState == 3) dashPositions[dashNum++] = i; // dash after the country-code
                    else if (digitState != 4 &&
                            (digitCount == 3 || digitCount == 6)) {
                        dashPositions[dashNum++] = i; // add next dash position
                    }
                    // Example: "15551234567" records positions 1, 4 and 7 and ends with digitCount
                    // 10.
                    digitCount++;
                    digitState = 1; // 1: default
                    break;
                case '+':
                    if (i != 0) { // a plus may only be the first character
                        number.replace(0, numSize, original); // restore previous input
                        return;
                    }
                    digitState = 2;
                    break;
                case '-':
                    digitState = 4;
                    break;
                default:
                    // not valid, not a digit
                    number.replace(0, numSize, original); // restore previous input
                    return; // do not process -- Let them type whatever they want
            }
        }
        // With 7 digits, the last recorded position (the one before the seventh digit) is dropped.
        // "5551234" becomes "555-1234", and "15551234" becomes "1-555-1234".
        if (digitCount == 7) dashNum--; // 7-digit numbers only get the first dash

        // Insert dashes in the right place
        for (int i = 0; i < dashNum; i++) {
            int nextDash = dashPositions[i];
            // Each dash already inserted shifts later positions by one. Positions 1, 4, 7 become
            // inserts at 1, 5, 9, giving "1-555-123-4567".
            nextDash += i; // to deal with previously added dashes
            number.replace(nextDash, nextDash, "-");
        }

        // Remove trailing dashes
        for (int i = number.length(); i > 0; i--) {
            if (number.charAt(i - 1) == '-') {
                number.delete(i - 1, i);
            } else {
                break;
            }
        }
    }

    /**
     * Formats with the region derived from the JVM default locale and returns the resulting text.
     */
    public static String formatForDefaultLocale(String phoneNumber) {
        SpannableStringBuilder builder = new SpannableStringBuilder(phoneNumber);
        formatByRegion(builder, detectRegion(Locale.getDefault()));
        return builder.toString();
    }

    /**
     * Sends to proper formatter based on country-code, phone-number structure and/or country
     */
    public static void formatByRegion(Editable number, int region) {
        // A leading plus overrides the region argument. "+1" means NANP and "+81" means Japanese.
        // Any other code returns unchanged, whatever region was passed. "+" or "+1" alone (length
        // 2 or less) still uses the passed region.
        if (number.length() > 2 && number.charAt(0) == '+') { // a country-code may be present
            if (number.charAt(1) == '1') { // location-code = 1; can be edited like North America
                region = 1;
            } else if (number.length() >= 3 && number.charAt(1) == '8' && number.charAt(2) == '1') {
                region = 2; // Looks like Japan, looks like Japanese edit style
            } else return; // cannot be sure what it is; return as-is
        }
        switch (region) {
            case 0: {
                break; // do nothing, keep as-is
            }
            case 1: {
                formatNanp(number);
                break;
            }
            case 2: {
                formatJapanese(number);
                break;
            }
            // Region values other than 0, 1 and 2 leave the number unchanged.
            default:
                break;
        }
    }

    /**
     * @param locale system locale
     * @return 1 for North America, 2 for Japan, 0 for none
     */
    public static int detectRegion(Locale locale) {
        // Only the country is compared for NANP, so any language with a listed country matches.
        // Japan needs a locale equal to Locale.JAPAN, so a locale like en_JP returns 0.
        String countryCode = locale.getCountry();
        int arrayLength = NANP_COUNTRY_CODES.length;
        for (int i = 0; i < arrayLength; i++) {
            if (NANP_COUNTRY_CODES[i].equals(countryCode)) return 1;
        }
        if (locale.equals(Locale.JAPAN)) {
            return 2;
        }
        return 0;
    }
}
