package com.fenlenia.sprites;

import android.view.MotionEvent;

/** What the stage and its items ask of the decoration screen. */
public interface DecorationListener {
    /**
     * Coordinates in stage px; decoItemheight is the item's height in px.
     */
    void onShowToolBox(int canvas_x, int canvas_y, int decoItemheight);

    void onHideToolBox();

    void onDisableCurrentTouchItem();

    void onHideFooter();

    void onPassTouchEvent(MotionEvent event);

    /** Places the picked item at (x, y) on the stage; true when an item was placed. */
    boolean onAddItemToStage(float x, float y);
}
