// Stand-in for ZoomWebView of the app maker's UI library at.evterel.atlibrary (not available
// here): a WebView for layouts; its callers set zooming up through its WebSettings.
package at.evterel.atlibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ZoomWebView extends WebView {

    public ZoomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
