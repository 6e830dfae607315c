package app.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row of dots at the bottom centre of a banner: the current slide's dot in selectedColor, the
 * others in unselectedColor.
 */
public class DotIndicator extends View implements BannerIndicator {
    public int selectedColor = Color.WHITE;
    public int unselectedColor = Color.GRAY;
    public int count;
    public int position;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;

    public DotIndicator(Context context) {
        super(context);
        dot = 6 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public FrameLayout.LayoutParams getParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                (int) (dot * 3), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        return params;
    }

    @Override
    public void onPageChanged(int count, int position) {
        if (this.count != count) {
            this.count = count;
            requestLayout();
        }
        this.position = position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) (Math.max(count, 1) * dot * 2), (int) (dot * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count; i++) {
            paint.setColor(i == position ? selectedColor : unselectedColor);
            canvas.drawCircle(dot + i * dot * 2, getHeight() / 2f, dot / 2, paint);
        }
    }
}
