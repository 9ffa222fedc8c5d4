package phonenumber;

import android.text.Editable;

/**
 * Japanese layout: 03-xxxx-xxxx and 06-xxxx-xxxx, 090-xxxx-xxxx (also 050, 070, 080),
 * 0120-xxx-xxx (also 0570, 0800, 0990), any other 0AB-xxx-xxxx; after +81 the same without the
 * leading 0, as +81-3-xxxx-xxxx. A dash goes in only when a digit follows it, so a number still
 * being typed is laid out too. Anything else (no leading 0, other characters) is left as it is.
 */
final class JapanesePhoneNumberFormatter {

    static void format(Editable number) {
        String text = number.toString();
        boolean international = text.startsWith("+81");
        String digits = (international ? text.substring(3) : text).replace("-", "");
        if (!digits.matches("[0-9]*") || international == digits.startsWith("0")) return;
        String national = international ? "0" + digits : digits;
        int[] groups;
        if (national.matches("0(120|570|800|990).*")) groups = new int[]{4, 3};
        else if (national.matches("0[36].*")) groups = new int[]{2, 4};
        else if (national.matches("0[5789]0.*")) groups = new int[]{3, 4};
        else groups = new int[]{3, 3};

        StringBuilder out = new StringBuilder(international ? "+81" : "");
        int start = 0;
        for (int g = 0; g <= groups.length && start < national.length(); g++) {
            // The last group takes every digit left.
            int end = g < groups.length ? Math.min(start + groups[g], national.length()) : national.length();
            int from = international && g == 0 ? 1 : start;
            if (from < end) {
                if (out.length() > 0) out.append('-');
                out.append(national, from, end);
            }
            start = end;
        }
        number.replace(0, number.length(), out);
    }
}
