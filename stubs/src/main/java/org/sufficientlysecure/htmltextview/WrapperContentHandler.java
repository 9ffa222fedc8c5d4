// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served): the
// Html.TagHandler that HtmlFormatter gives Html.fromHtml; it hands every tag on to its HtmlTagHandler.
package org.sufficientlysecure.htmltextview;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class WrapperContentHandler implements Html.TagHandler {
    private final HtmlTagHandler handler;

    public WrapperContentHandler(HtmlTagHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        handler.handleTag(opening, tag, output);
    }
}
