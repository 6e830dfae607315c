/*
 * A Button whose text can come from a string resource named by the dmResText attribute. setDmText
 * loads the string through the application context in ActivityTracker.instance, and an id that is
 * not positive gives empty text.
 */
package com.brivanix.kuaibao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.brivanix.kuaibao.R;

import app.support.ActivityTracker;

/**
 * 只设置一个 text
 */
public class DmButton extends Button {
    public DmButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DmButton);
            int textRes = typedArray.getResourceId(R.styleable.DmButton_dmResText, -1);
            if (textRes > 0) {
                setDmText(textRes);
            }

            typedArray.recycle();
        }
    }

    public void setDmText(int textRes) {
        CharSequence charSequence = "";
        if (textRes > 0) {
            charSequence = ActivityTracker.instance.appContext.getString(textRes);
        }
        setText(charSequence);
    }

}
