package com.kyleduo.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.Switch;

/**
 * Stand-in for kyleduo's SwitchButton (not on Maven Central): a platform Switch with the one extra
 * member the live SDK calls, setting the state without telling the listener.
 */
public class SwitchButton extends Switch {
    private CompoundButton.OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    /** Sets the state at once (no thumb animation) and without calling the listener. */
    public void setCheckedImmediatelyNoEvent(boolean checked) {
        CompoundButton.OnCheckedChangeListener saved = listener;
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        jumpDrawablesToCurrentState();
        super.setOnCheckedChangeListener(saved);
    }
}
