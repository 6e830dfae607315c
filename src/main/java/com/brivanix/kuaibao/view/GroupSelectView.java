/*
 * A LinearLayout that inflates group_select_layout into itself and styles it from three
 * attributes: a background color for the container (default white), plus a text color (default
 * textMinor) and a text size (default 12sp) for the group_list label. All three are read before
 * the TypedArray is recycled, and the inflate must come before the findViewById calls.
 */
package com.brivanix.kuaibao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.data.GroupInfo;
import app.support.ActivityTracker;

public class GroupSelectView extends LinearLayout {
public TextView groupList;
public LinearLayout groupContainer;
public GroupSelectView(Context context, AttributeSet attrs){
    super(context, attrs);
    TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.GroupSelectView);
    int backcolor = typedArray.getColor(R.styleable.GroupSelectView_gvBackColor
            ,getResources().getColor(R.color.white));
    int textcolor = typedArray.getColor(R.styleable.GroupSelectView_gvTextColor
            ,getResources().getColor(R.color.textMinor));
    float textsize = typedArray.getDimension(R.styleable.GroupSelectView_gvTextSize
            ,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,12,ActivityTracker.instance.appContext.getResources().getDisplayMetrics()));
    typedArray.recycle();
    LinearLayout.inflate(context, R.layout.group_select_layout, this);
    groupList = (TextView) findViewById(R.id.group_list);
    // getDimension already returns pixels, so the size is passed as PX to avoid scaling it a
    // second time.
    groupList.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
    groupList.setTextColor(textcolor);
    groupContainer = (LinearLayout) findViewById(R.id.group_select_container);
    groupContainer.setBackgroundColor(backcolor);
}

    public GroupInfo getSelectedGroup(){
        return null;
    }
}
