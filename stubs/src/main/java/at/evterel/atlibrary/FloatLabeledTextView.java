// Stand-in for FloatLabeledTextView of the app maker's UI library at.evterel.atlibrary (not
// available here): wraps one TextView child (the first added) and shows its hint as a small label
// above it once the TextView holds text; while empty, the TextView shows the hint itself.
package at.evterel.atlibrary;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatLabeledTextView extends LinearLayout {

    private final TextView label;
    private TextView input;

    public FloatLabeledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setVisibility(INVISIBLE);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (input == null && child != label && child instanceof TextView) {
            input = (TextView) child;
            input.setHint(label.getText());
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    showLabel();
                }
            });
            showLabel();
        }
    }

    public CharSequence getHint() {
        return label.getText();
    }

    public void setHint(CharSequence hint) {
        label.setText(hint);
        if (input != null) input.setHint(hint);
    }

    private void showLabel() {
        label.setVisibility(TextUtils.isEmpty(input.getText()) ? INVISIBLE : VISIBLE);
    }
}
