// Stand-in for MaterialTextField: a plain frame around the EditText declared inside it.
package com.github.florent37.materialtextfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

public class MaterialTextField extends FrameLayout {

    public MaterialTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) return (EditText) getChildAt(i);
        }
        return null;
    }
}
