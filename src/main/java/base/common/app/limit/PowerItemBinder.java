package base.common.app.limit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import base.common.app.model.ImageItem;

/** A picture of the guide to the phone's battery (power saving) settings, as wide as its list. */
public class PowerItemBinder implements LimitAdapter.ItemBinder {
    public final Context context;

    public PowerItemBinder(Context context) {
        this.context = context;
    }

    @Override
    public View createView(ViewGroup parent) {
        ImageView image = new ImageView(context);
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setAdjustViewBounds(true);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return image;
    }

    @Override
    public void bind(View view, ImageItem item) {
        ((ImageView) view).setImageResource(item.imageRes);
    }
}
