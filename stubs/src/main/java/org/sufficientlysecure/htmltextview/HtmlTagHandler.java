// Stand-in for the html-textview library (org.sufficientlysecure.htmltextview, not served):
// overrideTags renames the list tags so that Html.fromHtml hands them to handleTag (through
// WrapperContentHandler), which puts each list item on a line of its own, numbers the items of <ol>
// and bullets those of <ul>, indented by the value setListIndentPx sets (pixels per nesting level).
// The table spans and the link listener are kept, nothing more.
package org.sufficientlysecure.htmltextview;

import android.text.Editable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import java.util.ArrayDeque;
import java.util.Deque;

public class HtmlTagHandler {
    private static final String UL = "htvul", OL = "htvol", LI = "htvli";

    // One entry per open list: 0 for <ul>, else the number of the next <ol> item.
    private final Deque<int[]> lists = new ArrayDeque<>();
    private final Deque<Integer> itemStarts = new ArrayDeque<>();
    private ClickableTableSpan clickableTableSpan;
    private DrawTableLinkSpan drawTableLinkSpan;
    private OnClickATagListener onClickATagListener;
    private float indent;

    public void setClickableTableSpan(ClickableTableSpan clickableTableSpan) {
        this.clickableTableSpan = clickableTableSpan;
    }

    public void setDrawTableLinkSpan(DrawTableLinkSpan drawTableLinkSpan) {
        this.drawTableLinkSpan = drawTableLinkSpan;
    }

    public void setOnClickATagListener(OnClickATagListener onClickATagListener) {
        this.onClickATagListener = onClickATagListener;
    }

    public void setListIndentPx(float indent) {
        this.indent = indent;
    }

    public String overrideTags(String html) {
        if (html == null) return "";
        return html.replaceAll("(?i)<(/?)ul\\b", "<$1" + UL)
                .replaceAll("(?i)<(/?)ol\\b", "<$1" + OL)
                .replaceAll("(?i)<(/?)li\\b", "<$1" + LI);
    }

    void handleTag(boolean opening, String tag, Editable output) {
        if (tag.equalsIgnoreCase(UL) || tag.equalsIgnoreCase(OL)) {
            if (opening) lists.push(new int[]{tag.equalsIgnoreCase(OL) ? 1 : 0});
            else lists.poll();
            newLine(output);
        } else if (tag.equalsIgnoreCase(LI)) {
            newLine(output);
            int[] list = lists.peek();
            if (opening) {
                itemStarts.push(output.length());
                if (list != null && list[0] > 0) output.append(list[0]++ + ". ");
            } else if (!itemStarts.isEmpty()) {
                int start = itemStarts.pop();
                int margin = Math.round(indent * Math.max(lists.size(), 1));
                output.setSpan(new LeadingMarginSpan.Standard(margin), start, output.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (list == null || list[0] == 0) {
                    output.setSpan(new BulletSpan(), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') output.append('\n');
    }
}
