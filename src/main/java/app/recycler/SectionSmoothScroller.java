/*
 * LinearSmoothScroller that sets its target position from the constructor and whose
 * getVerticalSnapPreference always returns -1.
 */
package app.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public class SectionSmoothScroller extends LinearSmoothScroller {

    public SectionSmoothScroller(Context context, int targetPosition){
        super(context);
        setTargetPosition(targetPosition);
    }

    @Override
    public int getVerticalSnapPreference(){
        return -1;
    }
}
