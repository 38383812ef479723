/*
 * Shows an adapter's rows side by side and scrolls them by dragging. All position math rests on
 * one pixel offset, scrollOffset, and one row width, itemWidth, taken from row 0. Each layout pass
 * detaches every child into a pool, clamps the offset, works out the first visible position, and
 * then asks the adapter for rows until the width is filled, reusing pooled views as convertView. A
 * GestureDetector turns touches into offset changes, item clicks and long clicks, each click
 * mapped to its adapter position as firstPosition plus the child index.
 */
package telrovia.telrovia.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A list laid out left to right and scrolled sideways by dragging. Rows are taken to be as wide
 * as the first one; only the visible rows are created.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Pixels from the left edge of row 0 to the left edge of the content area; layout clamps it to
     * the range from 0 to count * itemWidth - width.
     */
    private int scrollOffset;
    /**
     * Adapter position of child 0, recomputed on each layout.
     */
    private int firstPosition;
    /**
     * A value of 0 means unknown: the next layout measures row 0 again and stores its width, at
     * least 1.
     */
    private int itemWidth;
    /**
     * Detached views waiting to be handed back to the adapter as convertView.
     */
    private final ArrayList<View> recycled = new ArrayList<>();
    private final GestureDetector gestureDetector;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Clearing the width makes the next layout re-measure row 0, since the data behind it
            // may have changed.
            itemWidth = 0;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true from onDown is what makes the detector go on to report scrolls,
                // taps and long presses for this gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so dragging the finger left
                // gives a positive value and brings later rows into view.
                scrollByOffset((int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = childIndexAt((int) e.getX(), (int) e.getY());
                if (index >= 0) {
                    int position = firstPosition + index;
                    performItemClick(getChildAt(index), position, adapter.getItemId(position));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = childIndexAt((int) e.getX(), (int) e.getY());
                OnItemLongClickListener listener = getOnItemLongClickListener();
                if (index >= 0 && listener != null) {
                    int position = firstPosition + index;
                    View child = getChildAt(index);
                    if (listener.onItemLongClick(HorizontalListView.this, child, position, adapter.getItemId(position))) {
                        // The haptic feedback fires only when the listener reports that it handled
                        // the long press.
                        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    }
                }
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        // Pooled views came from the old adapter, so they must not be passed to the new one as
        // convertView.
        recycled.clear();
        scrollOffset = 0;
        itemWidth = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /** Scrolls so that the row at position comes first, as far as the list allows. */
    @Override
    public void setSelection(int position) {
        // Before the first layout itemWidth is 0, so the offset becomes 0. Otherwise the offset is
        // clamped at the next layout; with 10 rows 100 px wide in a 350 px area, position 8 asks
        // for 800 px and gets 650.
        scrollOffset = position * itemWidth;
        requestLayout();
    }

    /** Moves the rows by dx pixels (positive shows later rows). */
    public void scrollByOffset(int dx) {
        scrollOffset += dx;
        requestLayout();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        // With no children this gives firstPosition - 1, which is -1 for an empty adapter.
        return firstPosition + getChildCount() - 1;
    }

    @Override
    public int getPositionForView(View view) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == view) {
                return firstPosition + i;
            }
        }
        return INVALID_POSITION;
    }

    private int childIndexAt(int x, int y) {
        Rect frame = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            // Hit rects are in this view's coordinates, the same ones the touch event uses; a
            // point outside every child gives -1.
            getChildAt(i).getHitRect(frame);
            if (frame.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private View obtainView(int position) {
        // The pool keeps no view types, so the adapter may receive any pooled row to reuse.
        View convertView = recycled.isEmpty() ? null : recycled.remove(recycled.size() - 1);
        View child = adapter.getView(position, convertView, this);
        if (child.getLayoutParams() == null) {
            child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return child;
    }

    private void measureRow(View child, int height) {
        LayoutParams lp = child.getLayoutParams();
        // Without an explicit width the row is measured UNSPECIFIED and takes its natural width.
        int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec;
        if (lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else if (height > 0) {
            // A MATCH_PARENT row fills the known height exactly, while a WRAP_CONTENT row may use
            // up to that height.
            heightSpec = MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT
                    ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // Without an exact height the list is as tall as its first row.
            View child = obtainView(0);
            // UNSPECIFIED gives 0 here, which measureRow turns into an unlimited height. For
            // example, AT_MOST 200 with 8 px padding above and below and a 120 px row gives 136,
            // while a 250 px row is cut to 200.
            int available = heightMode == MeasureSpec.AT_MOST
                    ? MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom() : 0;
            measureRow(child, available);
            // The measured row goes into the pool, so the next layout can reuse it for position 0.
            recycled.add(child);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every pass rebuilds all children, so existing views are pooled before the list is
            // cleared.
            recycled.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            firstPosition = 0;
            scrollOffset = 0;
            return;
        }
        int width = right - left - getPaddingLeft() - getPaddingRight();
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        if (itemWidth <= 0) {
            View first = obtainView(0);
            measureRow(first, height);
            recycled.add(first);
            itemWidth = Math.max(1, first.getMeasuredWidth());
        }
        // For example, 10 rows of 100 px in a 350 px area give a maxOffset of 650, so the last row
        // ends flush with the right edge.
        int maxOffset = Math.max(0, count * itemWidth - width);
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxOffset));
        firstPosition = Math.min(count - 1, scrollOffset / itemWidth);

        // For example, an offset of 230 gives firstPosition 2 and x = padding - 30. Rows 2 to 5
        // are then placed at -30, 70, 170 and 270, and the loop stops once x reaches 370.
        int x = getPaddingLeft() + firstPosition * itemWidth - scrollOffset;
        for (int position = firstPosition; position < count && x < getPaddingLeft() + width; position++) {
            View child = obtainView(position);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            measureRow(child, height);
            int childTop = getPaddingTop();
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            // x advances by each row's own measured width, while the offsets above assume every
            // row is itemWidth wide.
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The view's own handling runs only when the detector leaves the event unused.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
