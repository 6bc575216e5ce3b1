/*
 * A SwitchCompat subclass that adds no behavior; its three constructors pass context, attributes
 * and default style attribute unchanged to SwitchCompat, which lets layouts inflate it.
 */
package com.lorsaza.gphone.base.gab.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class blSwitch extends SwitchCompat {

    public blSwitch(Context context) {
        super(context);
    }

    public blSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public blSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
