// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served): the
// list style object c_2 hands to HtmlTagHandler.h. No member of it is called; the handler keeps it.
package org.sufficientlysecure.htmltextview;

public class b_2 {
}
