/*
 * Starts the Decoration activity under Robolectric with native graphics, draws its whole window
 * into a bitmap and saves it. It then checks the starting state from pixels and view properties.
 * Colours come either from the drawn window or straight from an ImageView's own bitmap through
 * colourOf, which DecorationTest reuses.
 */
package com.fenlenia;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import com.fenlenia.sprites.HorizontalListView;
import com.fenlenia.weddingdecoration.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** The start: runs the activity as Android would and writes a picture of its window to target/decoration.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecorationStartTest {
    /**
     * Reads the view's own bitmap rather than the screen, so the view's scaling, background and
     * position play no part. The view's drawable must be a BitmapDrawable, or the cast fails.
     */
    static int colourOf(ImageView view, int x, int y) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(x, y);
    }

    @Test
    public void showsTheDecorationScreen() throws Exception {
        // setup runs create, start, post-create, resume and visible, so the window is laid out
        // before it is drawn.
        Decoration activity = Robolectric.buildActivity(Decoration.class).setup().get();
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // try-with-resources closes the file even if compress fails. The relative path resolves
        // against the working directory, and the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/decoration.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        View stage = activity.findViewById(R.id.decoration_stage);
        int[] onScreen = new int[2];
        // The stage's position in the window turns its local point (10, 10) into a pixel of the
        // whole-window picture.
        stage.getLocationInWindow(onScreen);
        assertEquals("the scene background", 0xFFFFF3E0, picture.getPixel(onScreen[0] + 10, onScreen[1] + 10));
        assertEquals("category 1 pressed", 0xFFB0124F, colourOf(activity.findViewById(R.id.footer_thumb_cate1_btn), 1, 1));
        assertEquals(0xFFF6D6E2, colourOf(activity.findViewById(R.id.footer_thumb_cate2_btn), 1, 1));
        HorizontalListView detailRow = activity.findViewById(R.id.footer_detail_grid);
        // Category 1 holds eight drawables, so eight children show that it is the current category
        // at start.
        assertEquals(8, detailRow.getChildCount());
        assertEquals("category 1's first item", 0xFFE53935, colourOf((ImageView) detailRow.getChildAt(0), 5, 40));
        assertEquals("sound on", 0xFF2E7D32, colourOf(activity.findViewById(R.id.sound_control), 1, 1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sound_control).getVisibility());
        // This is the same x that DecorationTest expects whenever the tool box is hidden, so the
        // tool box starts hidden.
        assertEquals(-11500, ((AbsoluteLayout.LayoutParams) activity.findViewById(R.id.tool_btns).getLayoutParams()).x);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.decoration_show_page).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.decoration_camera).getVisibility());
    }
}
