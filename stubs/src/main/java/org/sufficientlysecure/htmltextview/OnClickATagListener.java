// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served): the
// link listener HtmlFormatter hands to HtmlTagHandler.setOnClickATagListener. No member of it is
// called; the handler keeps it.
package org.sufficientlysecure.htmltextview;

public class OnClickATagListener {
}
