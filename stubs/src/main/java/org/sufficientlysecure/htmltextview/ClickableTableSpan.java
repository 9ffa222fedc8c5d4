// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served): the
// table span HtmlFormatter hands to HtmlTagHandler.setClickableTableSpan. No member of it is called;
// the handler keeps it.
package org.sufficientlysecure.htmltextview;

public class ClickableTableSpan {
}
