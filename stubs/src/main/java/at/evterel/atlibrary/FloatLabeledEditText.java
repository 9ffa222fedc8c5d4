// Stand-in for FloatLabeledEditText of the app maker's UI library at.evterel.atlibrary (not
// available here): the same floating label over an EditText child as FloatLabeledTextView.
package at.evterel.atlibrary;

import android.content.Context;
import android.util.AttributeSet;

public class FloatLabeledEditText extends FloatLabeledTextView {

    public FloatLabeledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
