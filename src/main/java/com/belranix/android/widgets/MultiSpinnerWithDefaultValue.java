/*
 * Adds to MultiSpinner a default-value string, loaded from R.string.askMe by the three-argument
 * constructor and replaceable through setDefaultValue. That is the only constructor, so the empty
 * initial value is always overwritten on construction.
 */
package com.belranix.android.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.branovan.android.R;

public class MultiSpinnerWithDefaultValue extends MultiSpinner {

    private String defaultValue = "";

    public MultiSpinnerWithDefaultValue(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadDefaultValue();
    }

    private void loadDefaultValue() {
        defaultValue = getContext().getString(R.string.askMe);
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    
    public String getDefaultValue() {
        return defaultValue;
    }

}
