/*
 * Turns an HTML string into a Spanned: an HtmlTagHandler is configured with the table spans, link
 * listener and list indent, rewrites the content's tags, and Html.fromHtml parses that output
 * through a WrapperContentHandler around the handler, with trailing newlines optionally cut
 * afterwards.
 */
package org.sufficientlysecure.htmltextview;

import android.text.Html;
import android.text.Spanned;

import androidx.annotation.Nullable;

public class HtmlFormatter {
    /**
     * The handler is configured before overrideTags(content), and Html.fromHtml parses its output
     * rather than the raw content. The same handler also backs the WrapperContentHandler.
     */
    public static Spanned formatHtml(@Nullable String content, Html.ImageGetter imageGetter, ClickableTableSpan clickableTableSpan, DrawTableLinkSpan drawTableLinkSpan, OnClickATagListener onClickATagListener, float indent, boolean removeTrailingEmptyLines) {
        HtmlTagHandler htmlTagHandler = new HtmlTagHandler();
        htmlTagHandler.setClickableTableSpan(clickableTableSpan);
        htmlTagHandler.setDrawTableLinkSpan(drawTableLinkSpan);
        htmlTagHandler.setOnClickATagListener(onClickATagListener);
        htmlTagHandler.setListIndentPx(indent);
        String originalHtml = htmlTagHandler.overrideTags(content);
        return removeTrailingEmptyLines ? removeHtmlBottomPadding(Html.fromHtml(originalHtml, imageGetter, new WrapperContentHandler(htmlTagHandler))) : Html.fromHtml(originalHtml, imageGetter, new WrapperContentHandler(htmlTagHandler));
    }

    @Nullable
    private static Spanned removeHtmlBottomPadding(@Nullable Spanned spanned) {
        if (spanned == null) return null;
        // Drops one trailing '\n' per pass until another character ends the text or nothing is
        // left, so "Hi\n\n" gives "Hi" and "\n" gives an empty Spanned; null has already returned
        // unchanged.
        while (spanned.length() > 0 && spanned.charAt(spanned.length() - 1) == '\n') {
            spanned = (Spanned) spanned.subSequence(0, spanned.length() - 1);
        }
        return spanned;
    }
}
