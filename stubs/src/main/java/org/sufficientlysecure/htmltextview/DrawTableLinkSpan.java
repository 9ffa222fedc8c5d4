// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served): the
// table link span HtmlFormatter hands to HtmlTagHandler.setDrawTableLinkSpan. No member of it is
// called; the handler keeps it.
package org.sufficientlysecure.htmltextview;

public class DrawTableLinkSpan {
}
