// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served): the
// first style object c_2 hands to HtmlTagHandler.g. No member of it is called; the handler keeps it.
package org.sufficientlysecure.htmltextview;

public class a_2 {
}
