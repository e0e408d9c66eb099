// Stand-in for the IconSwitch view (not served): a switch that a tap toggles between LEFT and RIGHT. It draws a
// track with the thumb on the checked side (round thumb for LEFT, square for RIGHT) and calls the listener.
package com.polyak.iconswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class IconSwitch extends View {
    public enum Checked { LEFT, RIGHT }

    public interface CheckedChangeListener {
        void onCheckChanged(Checked current);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Checked checked = Checked.LEFT;
    private CheckedChangeListener listener;

    public IconSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        checked = checked == Checked.LEFT ? Checked.RIGHT : Checked.LEFT;
        invalidate();
        if (listener != null) {
            listener.onCheckChanged(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed 64x32 dp, ignoring the measure specs; the library sizes itself from its icon size.
        setMeasuredDimension((int) (64 * density), (int) (32 * density));
    }

    /**
     * Plain shapes in fixed colors, with no icons or thumb animation, unlike the library.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float w = getWidth();
        paint.setColor(Color.parseColor("#90A4AE"));
        canvas.drawRoundRect(0, 0, w, h, h / 2, h / 2, paint);
        paint.setColor(checked == Checked.LEFT ? Color.parseColor("#1E88E5") : Color.parseColor("#43A047"));
        float pad = 4 * density;
        float left = checked == Checked.LEFT ? pad : w - h + pad;
        if (checked == Checked.LEFT) {
            canvas.drawCircle(left + (h - 2 * pad) / 2, h / 2, (h - 2 * pad) / 2, paint);
        } else {
            canvas.drawRect(left, pad, left + h - 2 * pad, h - pad, paint);
        }
    }
}
