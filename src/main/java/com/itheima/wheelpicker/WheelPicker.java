/*
 * Draws a list of text items as a vertical wheel, with the centred item between two divider lines.
 * All scrolling goes through one pixel offset, where item i rests at i times itemHeight. Drags
 * change the offset directly through the GestureDetector. Flings and snaps run on the
 * OverScroller, and scrollStep applies them frame by frame. Only when a gesture has ended and the
 * scroller has stopped does settle round the offset to a whole item and update currentPosition.
 * setSelectedItemPosition skips this path and sets the position and offset together.
 */
package com.itheima.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items. Dragging and flinging scroll it; when it comes to rest it
 * settles on the nearest item, which becomes the current one, and the listener then hears
 * onWheelSelected(position) if the item changed and onWheelScrollStateChanged(SCROLL_STATE_IDLE)
 * once the wheel is idle.
 */
public class WheelPicker extends View {

    /** The scroll state once the wheel has come to rest with the new item current. */
    public static final int SCROLL_STATE_IDLE = 0;

    public interface OnWheelChangeListener {
        /** The wheel scrolled to a pixel offset. */
        void onWheelScrolled(int offset);

        /**
         * Called from settle with the new index, only when it differs from the previous current
         * position.
         */
        void onWheelSelected(int position);

        /**
         * Called with SCROLL_STATE_IDLE on every settle that lands exactly on an item, whether or
         * not the item changed.
         */
        void onWheelScrollStateChanged(int state);
    }

    /**
     * Only the default height in onMeasure uses this; onDraw draws whatever rows fit the actual
     * height.
     */
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector detector;
    private final int itemHeight;
    private final float textSize;
    /**
     * Items are shown through String.valueOf, so any element type works; setData keeps the
     * caller's list itself.
     */
    private List data = new ArrayList();
    /**
     * Changes only in setSelectedItemPosition and settle, never during a drag or fling.
     */
    private int currentPosition;
    /**
     * Kept within 0..maxOffset by setOffset; when it equals currentPosition times itemHeight, the
     * wheel is at rest.
     */
    private int offset;
    /**
     * True while the last event seen was a down or a move; it stops scrollStep from settling under
     * a finger.
     */
    private boolean touching;
    private OnWheelChangeListener listener;

    /**
     * While the scroller runs, this copies its Y into offset and reposts itself each frame. Once
     * the scroller is done and no finger is down, it calls settle, which may start a snap and post
     * this again.
     */
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                setOffset(scroller.getCurrY());
                postOnAnimation(this);
            } else if (!touching) {
                settle();
            }
        }
    };

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Both sizes scale with screen density, e.g. at density 2 an item is 72 px high and the
        // text is 36 px.
        itemHeight = (int) (36 * density);
        textSize = 18 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new OverScroller(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A touch stops any fling or snap in progress, so the finger takes over from the
                // current offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the distance since the previous scroll event, positive when the finger
                // moves up, so later items come into view; setOffset clamps the sum.
                setOffset(offset + (int) dy);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // vy is negated because a downward fling (positive vy) must lower the offset; X is
                // pinned at 0 and Y is bounded to 0..maxOffset.
                scroller.fling(0, offset, 0, (int) -vy, 0, 0, 0, maxOffset());
                return true;
            }
        });
    }

    public void setData(List data) {
        this.data = data;
        // Re-applying the old index clamps it into the new list's range and resets the offset to
        // match.
        setSelectedItemPosition(currentPosition);
    }

    public List getData() {
        return data;
    }

    /** Selects an item at once, without animation or listener calls. */
    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        // E.g. position 9 with 5 items gives min(9, 4) = 4. With an empty list, min gives -1 and
        // max lifts it to 0.
        currentPosition = Math.max(0, Math.min(position, data.size() - 1));
        offset = currentPosition * itemHeight;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private int maxOffset() {
        // This is the offset of the last item; it is 0 for a list of one item or none.
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private void setOffset(int newOffset) {
        offset = Math.max(0, Math.min(newOffset, maxOffset()));
        // Every change is reported, including each frame of a fling or snap.
        if (listener != null) listener.onWheelScrolled(offset);
        invalidate();
    }

    /** Snaps to the nearest item, then makes it current and reports it. */
    private void settle() {
        // This rounds to the nearest item, e.g. itemHeight 72 and offset 100 gives 100/72 ≈ 1.39,
        // which rounds to 1, so the target is 72.
        int target = Math.round(offset / (float) itemHeight) * itemHeight;
        if (target != offset) {
            // An off-grid offset first gets a 150 ms snap. When the snap ends, scrollStep calls
            // settle again, and that call finds target equal to offset and reports.
            scroller.startScroll(0, offset, 0, target - offset, 150);
            postOnAnimation(scrollStep);
            return;
        }
        // With no data the position is 0, the same as setSelectedItemPosition gives an empty list.
        int position = data.isEmpty() ? 0 : target / itemHeight;
        boolean changed = position != currentPosition;
        currentPosition = position;
        if (listener != null) {
            if (changed) listener.onWheelSelected(position);
            listener.onWheelScrollStateChanged(SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or empty leaves the touch to the parent.
        if (!isEnabled() || data.isEmpty()) return false;
        int action = event.getActionMasked();
        touching = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        // This stops the parent from taking the drag away once it has started here.
        if (action == MotionEvent.ACTION_DOWN) getParent().requestDisallowInterceptTouchEvent(true);
        detector.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The detector has already seen this UP, so a fling may have just started. If the
            // scroller is idle (a drag without a fling), the wheel settles at once; otherwise
            // scrollStep runs the fling and settles at its end.
            removeCallbacks(scrollStep);
            if (scroller.isFinished()) settle();
            else postOnAnimation(scrollStep);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wheel asks for four text sizes of width plus padding, e.g. 18 dp text gives 72 dp,
        // and five rows of height; resolveSize lets the parent's specs limit both.
        int width = (int) (textSize * 4) + getPaddingLeft() + getPaddingRight();
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerY = getHeight() / 2;
        paint.setTextSize(textSize);
        // Half of ascent plus descent is negative, so subtracting it moves the baseline down and
        // centres the text on y.
        float textShift = (paint.descent() + paint.ascent()) / 2;
        // Only rows within half the height of the centre, plus one on each side, are drawn. E.g.
        // centerY 180, itemHeight 72 and offset 144 give first = max(0, 0 - 1) = 0 and last =
        // min(size - 1, 324/72 + 1) = min(size - 1, 5).
        int first = Math.max(0, (offset - centerY) / itemHeight - 1);
        int last = Math.min(data.size() - 1, (offset + centerY) / itemHeight + 1);
        int room = getWidth() - getPaddingLeft() - getPaddingRight();
        for (int i = first; i <= last; i++) {
            String text = String.valueOf(data.get(i));
            int y = centerY + i * itemHeight - offset;
            // The highlight follows the row nearest the centre during a drag, not currentPosition.
            boolean selected = Math.abs(y - centerY) < itemHeight / 2;
            paint.setColor(selected ? Color.rgb(0, 105, 92) : Color.GRAY);
            // A text wider than the wheel is drawn smaller to fit.
            paint.setTextSize(textSize);
            float width = paint.measureText(text);
            // E.g. room 100 px and a 125 px text scale the size by 0.8.
            if (width > room) paint.setTextSize(textSize * room / width);
            canvas.drawText(text, getWidth() / 2f, y - textShift, paint);
        }
        paint.setColor(Color.LTGRAY);
        // The two lines frame the centre row, half an item above and half an item below the
        // centre.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
    }
}
