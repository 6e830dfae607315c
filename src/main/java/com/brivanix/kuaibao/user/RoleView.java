/*
 * Compound view that inflates role_view into itself and shows an avatar, a name and a selection
 * icon. Callers set each part by resource id, and selection is shown through the icon view's
 * selected state, which lets its drawable pick the matching look.
 */
package com.brivanix.kuaibao.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

public class RoleView extends RelativeLayout {
    public ImageView avatarView;
    public ImageView selIconView;
    public TextView nameView;

    public RoleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The views must be inflated before the findViewById calls below, or the fields would be
        // null.
        inflate(context, R.layout.role_view, this);
        avatarView = (ImageView) findViewById(R.id.avatar);
        selIconView = (ImageView) findViewById(R.id.sel_icon);
        nameView = (TextView) findViewById(R.id.name);
    }

    public void setAvatar(int resId) {
        avatarView.setImageResource(resId);
    }

    public void setName(int resId) {
        nameView.setText(resId);
    }

    public void setSelStatus(boolean selected) {
        // Only the selected state changes; the drawable's selector decides how it looks.
        selIconView.setSelected(selected);
    }
}
