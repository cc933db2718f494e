/*
 * A picture on the stage whose position and size live in its AbsoluteLayout layout params, sized
 * as the drawable's intrinsic size times its scale. init must run before the view is used, because
 * it loads the picture through the shared BitmapCache before place reads the drawable. A touch
 * either passes a pending pick on to the stage, or selects and drags the item while telling the
 * listener to hide and show the tool box. getItemData reads the current state back for saving.
 */
package com.fenlenia.sprites;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.fenlenia.data.BitmapCache;
import com.fenlenia.data.DecorationData;

/** An item on the stage: it is selected by a tap and dragged by a finger. */
public class DecorateItemView extends ImageView {
    private static final int SELECTED_HIGHLIGHT = 0x6600B0FF;

    /**
     * Set by a down on this item; a move or up acts only while it is true.
     */
    public boolean canDrag = false;

    private BitmapCache bitmapCache;
    private DecorationListener listener;
    private int resID;
    private boolean flipped;
    private float scale;
    // The distance from the finger to the item's top-left while it is dragged.
    private float grabX;
    private float grabY;

    public DecorateItemView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
    }

    public void init(BitmapCache bitmapCache, DecorationListener listener, int id, DecorateItemData data) {
        this.bitmapCache = bitmapCache;
        this.listener = listener;
        setId(id);
        resID = data.resID;
        flipped = data.flipped;
        scale = data.scale;
        bitmapCache.loadBitmap(resID, this, flipped);
        place(data.x, data.y);
    }

    /** Sizes the item to its picture times its scale, with its top-left at (x, y). */
    private void place(int x, int y) {
        // Casting to int drops the fraction, so for example a 48 px picture at scale 1.05 gives
        // 50.4 and becomes 50 px.
        setLayoutParams(new AbsoluteLayout.LayoutParams(
                (int) (getDrawable().getIntrinsicWidth() * scale),
                (int) (getDrawable().getIntrinsicHeight() * scale), x, y));
    }

    private AbsoluteLayout.LayoutParams getPlace() {
        return (AbsoluteLayout.LayoutParams) getLayoutParams();
    }

    public void loadNormalImage() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public DecorateItemData getItemData() {
        return new DecorateItemData(getPlace().x, getPlace().y, resID, flipped, scale);
    }

    /**
     * zoom_in multiplies the scale and zoom_out divides it by the factor. The size is always
     * recomputed from the picture, so one step of each with the same factor returns to the same px
     * size.
     */
    public void zoom_in(float factor, int left, int top) {
        scale *= factor;
        place(left, top);
    }

    public void zoom_out(float factor, int left, int top) {
        scale /= factor;
        place(left, top);
    }

    public void flip() {
        flipped = !flipped;
        // The cache mirrors the unmirrored original, so a second flip shows the picture as it
        // first was.
        bitmapCache.loadBitmap(resID, this, flipped);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (DecorationData.getShareData().getCurrentAddItemID() > 0) {
            // A picked item is waiting to be placed: the stage places it where this touch is.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The copy is shifted by this view's left and top, which turns item coordinates
                // into stage coordinates for the listener; the original event stays unshifted, and
                // the copy is recycled after use.
                MotionEvent stageEvent = MotionEvent.obtain(event);
                stageEvent.offsetLocation(getLeft(), getTop());
                listener.onPassTouchEvent(stageEvent);
                stageEvent.recycle();
            }
            // Every other action of the touch is consumed and ignored, so while a pick is pending
            // the item neither gets selected nor moves.
            return true;
        }
        AbsoluteLayout.LayoutParams place = getPlace();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                listener.onDisableCurrentTouchItem();
                canDrag = true;
                setBackgroundColor(SELECTED_HIGHLIGHT);
                DecorationData.getShareData().setCurrentDecorateItemID(getId());
                // Raw screen coordinates are used because the view moves under the finger. The
                // grab offset keeps the same point of the item under the finger: a down at raw 110
                // on an item at x 100 gives a grabX of 10, and a move to 140 places the item at
                // 130.
                grabX = event.getRawX() - place.x;
                grabY = event.getRawY() - place.y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canDrag) {
                    listener.onHideToolBox();
                    place((int) (event.getRawX() - grabX), (int) (event.getRawY() - grabY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (canDrag) {
                    // The tool box is asked for at the item's horizontal centre and top, together
                    // with the item's height; an item at x 150 that is 48 px wide gives 174.
                    listener.onShowToolBox(place.x + place.width / 2, place.y, place.height);
                }
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
