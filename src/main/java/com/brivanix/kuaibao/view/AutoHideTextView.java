/*
 * A TextView that shows itself only while it has text: after each setText it sets GONE for null or
 * empty text and VISIBLE otherwise.
 */
package com.brivanix.kuaibao.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoHideTextView extends AppCompatTextView {

    public AutoHideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);

        if (TextUtils.isEmpty(text)) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
}
