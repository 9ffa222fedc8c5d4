// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served): the
// Html.TagHandler that c_2 gives Html.fromHtml; it hands every tag on to its HtmlTagHandler.
package org.sufficientlysecure.htmltextview;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class f_2 implements Html.TagHandler {
    private final HtmlTagHandler handler;

    public f_2(HtmlTagHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        handler.handleTag(opening, tag, output);
    }
}
