package com.fenlenia.sprites;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

/** The scene: its background and the items placed on it. */
public class DecorationStage extends AbsoluteLayout {
    private DecorationListener listener;

    public DecorationStage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Context context, DecorationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN acts; the listener decides whether a picked item was waiting.
            if (listener.onAddItemToStage(event.getX(), event.getY())) {
                listener.onHideFooter();
            } else {
                // A touch on the empty stage deselects the current item.
                listener.onDisableCurrentTouchItem();
                listener.onHideToolBox();
            }
        }
        // Returning true keeps the rest of the gesture coming to the stage.
        return true;
    }

    /** A new bitmap of the stage as it is drawn. */
    public Bitmap getScreenShot() {
        // The stage must be laid out: a zero width or height makes createBitmap throw. The caller
        // owns the returned bitmap.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }
}
