/*
 * Checks that HtmlFormatter.formatHtml turns paragraphs, bold text and lists into styled text,
 * with each unordered item carrying a BulletSpan and ordered items numbered "1. ", "2. ", and that
 * null input gives empty text.
 */
package org.sufficientlysecure.htmltextview;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.BulletSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlTest {

    @Test
    public void htmlBecomesStyledTextWithListsAndTrailingNewlinesGoOnRequest() {
        String html = "<p><b>Hi</b></p><ul><li>a</li><li>b</li></ul><ol><li>x</li><li>y</li></ol><p>end</p>";
        Spanned kept = HtmlFormatter.formatHtml(html, null, null, null, null, 20f, false);
        Spanned trimmed = HtmlFormatter.formatHtml(html, null, null, null, null, 20f, true);

        assertEquals("Hi\n\na\nb\n1. x\n2. y\n\nend", trimmed.toString());
        // With the last flag false, the result is the trimmed text followed by exactly two
        // newlines.
        assertEquals(trimmed + "\n\n", kept.toString());
        assertEquals(2, trimmed.getSpans(0, trimmed.length(), BulletSpan.class).length);
        assertEquals("", HtmlFormatter.formatHtml(null, null, null, null, null, 0f, true).toString());
    }
}
