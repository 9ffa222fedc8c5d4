// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served): the
// heading style object c_2 hands to HtmlTagHandler.j. No member of it is called; the handler keeps it.
package org.sufficientlysecure.htmltextview;

public class e_2 {
}
