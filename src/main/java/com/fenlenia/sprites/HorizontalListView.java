/*
 * Lays out one child per adapter item as a viewSize square, side by side from x 0, and scrolls its
 * content horizontally. Children are rebuilt from the adapter whenever it is set or reports a
 * change, without reusing views. The view does its own dragging and turns a short touch into
 * performItemClick, which reaches any OnItemClickListener set through AdapterView. Selection is
 * not supported.
 */
package com.fenlenia.sprites;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** Its adapter's views in one row of squares, scrolled by a finger or by scrollBy. */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int viewSize;
    private float downX;
    private float lastX;
    private final int touchSlop;

    /**
     * Any change notice from the adapter rebuilds every child.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unhooked so its changes stop rebuilding this row. The new adapter
        // must not be null, because it is used right after.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(dataObserver);
        fillViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    /** The side of each square view, in px. */
    public void setViewSize(int size) {
        // requestLayout makes onLayout place every child again at the new size.
        viewSize = size;
        requestLayout();
    }

    private void fillViews() {
        // The InLayout variants add and remove children without requesting a layout for each one,
        // and the single requestLayout at the end lays them all out.
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            addViewInLayout(child, i, child.getLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each child is measured at exactly viewSize by viewSize, whatever its own params say, and
        // placed at i times viewSize; with 64 px, child 2 spans 128 to 192.
        int spec = MeasureSpec.makeMeasureSpec(viewSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(spec, spec);
            child.layout(i * viewSize, 0, (i + 1) * viewSize, viewSize);
        }
    }

    /** Scrolls the row by dx px, kept between its start and its end. */
    public void scrollBy(int dx) {
        // end is how far content wider than the view can scroll: eight 64 px views in a 320 px row
        // give 192, and content narrower than the view gives 0.
        int end = Math.max(0, getChildCount() * viewSize - getWidth());
        // The new position is clamped to the range 0 to end, so a scroll past either end stops
        // there.
        scrollTo(Math.max(0, Math.min(getScrollX() + dx, end)), 0);
    }

    public void scrollToStart() {
        scrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downX stays fixed for the tap check at the up, while lastX follows the finger to
                // give each move its delta.
                downX = event.getX();
                lastX = downX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left makes lastX minus x positive, which scrolls the content
                // left; a move from 100 to 60 scrolls by 40.
                scrollBy((int) (lastX - event.getX()));
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // A touch that hardly moved is a tap on the view under it.
                int position = (int) (event.getX() + getScrollX()) / viewSize;
                // position adds the scroll so it indexes the content: x 60 at scroll 100 gives 160
                // / 64, which is view 2. The bound check ignores touches past the last view. Only
                // the net distance from the down is compared, so a finger that wanders and comes
                // back still counts as a tap.
                if (Math.abs(event.getX() - downX) < touchSlop && position < getChildCount()) {
                    performItemClick(getChildAt(position), position, adapter.getItemId(position));
                }
                break;
            default:
                break;
        }
        // Returning true claims the whole gesture, so the moves and the up come here.
        return true;
    }
}
