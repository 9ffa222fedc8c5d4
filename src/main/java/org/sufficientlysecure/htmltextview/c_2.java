package org.sufficientlysecure.htmltextview;

import android.text.Html;
import android.text.Spanned;

import androidx.annotation.Nullable;

public class c_2 {
    /**
     * The handler is configured before f(content), and Html.fromHtml parses f's output rather than
     * the raw content. The same handler also backs the f_2 tag handler.
     */
    public static Spanned a(@Nullable String content, Html.ImageGetter imageGetter, a_2 tagStyle, b_2 listStyle, e_2 headingStyle, float focus, boolean removeTrailingEmptyLines) {
        HtmlTagHandler htmlTagHandler = new HtmlTagHandler();
        htmlTagHandler.g(tagStyle);
        htmlTagHandler.h(listStyle);
        htmlTagHandler.j(headingStyle);
        htmlTagHandler.i(focus);
        String originalHtml = htmlTagHandler.f(content);
        return removeTrailingEmptyLines ? b(Html.fromHtml(originalHtml, imageGetter, new f_2(htmlTagHandler))) : Html.fromHtml(originalHtml, imageGetter, new f_2(htmlTagHandler));
    }

    @Nullable
    private static Spanned b(@Nullable Spanned spanned) {
        // Null passes through. Every trailing '\n' is dropped one at a time, so "a\n\n" becomes
        // "a" and text made only of newlines becomes empty.
        if (spanned == null) return null;
        while (spanned.length() > 0 && spanned.charAt(spanned.length() - 1) == '\n') {
            spanned = (Spanned) spanned.subSequence(0, spanned.length() - 1);
        }
        return spanned;
    }
}
