/*
 * Drives the Decoration activity through its footer, stage, tool box, show page, camera, sound
 * switch and back dialog. It checks layout params, pixels, preferences, files, toasts and played
 * sounds. Each test starts from a fully set up activity with the main looper idled, and every
 * helper action idles it again so posted work finishes before the asserts. Touches are dispatched
 * on the content view, so they reach whichever child is under them, whether the stage or an item.
 */
package com.fenlenia;

import static com.fenlenia.DecorationStartTest.colourOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlenia.data.DecorationData;
import com.fenlenia.data.SoundPlayer;
import com.fenlenia.sprites.DecorateItemView;
import com.fenlenia.sprites.HorizontalListView;
import com.fenlenia.weddingdecoration.R;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

/**
 * Native graphics make drawn bitmaps and pixel reads return real colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecorationTest {
    private ActivityController<Decoration> controller;
    private Decoration activity;
    private MediaPlayer music;

    @Before
    public void start() {
        // Every data source reports a 1000 ms duration with no preparation delay, so
        // MediaPlayer.create succeeds and the music can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps the most recently created MediaPlayer, which is how the tests check whether the
        // music is playing.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> music = player);
        controller = Robolectric.buildActivity(Decoration.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks that are due within one second of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // The event is in the view's own coordinates, and dispatchTouchEvent routes it to the
        // child under that point as a real touch would.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    /** Touches the screen at (x, y) of the content, above which the stage fills the window. */
    private void tapScreen(float x, float y) {
        tap(activity.findViewById(android.R.id.content), x, y);
    }

    private ShadowSoundPool sounds() {
        // The SoundPool is private, so reflection reads the field named soundPool from the shared
        // SoundPlayer; renaming that field breaks these tests.
        return shadowOf((SoundPool) ReflectionHelpers.getField(SoundPlayer.getSharedSoundPlayer(activity), "soundPool"));
    }

    private int footerBottomMargin() {
        // The tests read whether the footer is shown or slid away from this margin.
        return ((RelativeLayout.LayoutParams) view(R.id.decoration_footer).getLayoutParams()).bottomMargin;
    }

    private AbsoluteLayout.LayoutParams placeOf(int id) {
        return (AbsoluteLayout.LayoutParams) view(id).getLayoutParams();
    }

    private DecorateItemView selectedItem() {
        // With an id of -1, findViewById finds no view, so this returns null when nothing is
        // selected.
        return view(R.id.decoration_stage).findViewById(DecorationData.getShareData().getCurrentDecorateItemID());
    }

    /** Picks the first item of the detail row and touches the stage at (x, y) to place it. */
    private DecorateItemView placeItem(float x, float y) {
        // (32, 32) is the centre of the first 64 px square while the row is unscrolled.
        tap(view(R.id.footer_detail_grid), 32, 32);
        // The touch lands on the stage, which places the picked item there; selectedItem then
        // finds it, so placing must also select it.
        tapScreen(x, y);
        return selectedItem();
    }

    private String draftLayouts() {
        // null means no draft was ever saved, because the read has no default.
        return activity.getSharedPreferences("decoration_layouts", Context.MODE_PRIVATE).getString("draft_layouts", null);
    }

    @Test
    public void footerHidesToTheShowPageAndRedesignBringsItBack() {
        click(R.id.footer_hide_btn);
        assertEquals(-136, footerBottomMargin());
        assertEquals(View.VISIBLE, view(R.id.decoration_show_page).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.footer_hide_btn).getVisibility());

        click(R.id.show_redesign);
        assertEquals(0, footerBottomMargin());
        assertEquals(View.INVISIBLE, view(R.id.decoration_show_page).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.footer_hide_btn).getVisibility());
    }

    @Test
    public void soundButtonSwitchesMusicAndEffectsAndIsKept() {
        // The music runs from the start because its stored switch defaults to on.
        assertTrue(music.isPlaying());
        click(R.id.sound_control);
        assertEquals(0xFF9E9E9E, colourOf(view(R.id.sound_control), 1, 1));
        assertFalse(music.isPlaying());
        // Earlier plays are cleared so the next check sees only what the category tap plays.
        sounds().clearPlayed();
        click(R.id.footer_thumb_cate2_btn);
        assertFalse("effects are silent", sounds().wasResourcePlayed(R.raw.di));

        // recreate builds a new activity instance, and the switch stays off because it lives in
        // preferences, not in the activity.
        controller.recreate();
        activity = controller.get();
        assertEquals(0xFF9E9E9E, colourOf(view(R.id.sound_control), 1, 1));
        click(R.id.sound_control);
        assertEquals(0xFF2E7D32, colourOf(view(R.id.sound_control), 1, 1));
        assertTrue(music.isPlaying());
        click(R.id.footer_thumb_cate2_btn);
        assertTrue(sounds().wasResourcePlayed(R.raw.di));
    }

    @Test
    public void lastEditComesBackWhenTheActivityIsCreatedAgain() {
        // Items take ids from 0x1d000000 upward in each new activity.
        assertNull("the stage starts empty", view(0x1d000000));
        // Placed at (100, 120), then zoomed and mirrored, so the saved state differs from a fresh
        // item in both scale and flip.
        DecorateItemView item = placeItem(100, 120);
        click(R.id.tools_zoom_in);
        click(R.id.tools_flip);
        // Gson writes every field, so comparing the JSON strings compares position, picture, flip
        // and scale at once.
        String saved = new Gson().toJson(item.getItemData());
        assertTrue(saved.contains("\"x\":100,\"y\":120") && saved.contains("\"flipped\":true"));

        controller.recreate();
        activity = controller.get();
        DecorateItemView restored = view(0x1d000000);
        assertEquals(saved, new Gson().toJson(restored.getItemData()));
        // The width is rebuilt after layout from the saved, zoomed scale.
        assertEquals(50, restored.getWidth());
    }

    @Test
    public void saveDraftStoresPictureAndLayoutOrReportsTheError() {
        placeItem(100, 120);
        File draftImage = activity.getFileStreamPath("draft.png");
        // A directory at the draft picture's path makes opening it for writing fail, which drives
        // the save down its error path.
        assertTrue(draftImage.mkdirs());
        click(R.id.show_save_draft);
        assertEquals("An error occurred when saving, please try again later!", ShadowToast.getTextOfLatestToast());
        // After the failed picture the layout is not stored either, so a failed save leaves no
        // draft.
        assertNull(draftLayouts());

        // With the directory gone, the same save succeeds and writes both the layout JSON and a
        // non-empty PNG.
        assertTrue(draftImage.delete());
        click(R.id.show_save_draft);
        assertEquals("Draft Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(draftLayouts().contains("\"x\":100,\"y\":120"));
        assertTrue(draftImage.length() > 0);
    }

    @Test
    public void touchOnTheStagePlacesThePickedItem() {
        // With nothing picked, a stage touch deselects instead of placing, and the footer stays
        // up.
        tapScreen(100, 120);
        assertNull("nothing picked, nothing placed", view(0x1d000000));
        assertEquals(0, footerBottomMargin());

        DecorateItemView item = placeItem(150, 120);
        assertTrue(sounds().wasResourcePlayed(R.raw.boom));
        assertEquals(150, item.getLeft());
        assertEquals(120, item.getTop());
        AbsoluteLayout.LayoutParams toolBox = placeOf(R.id.tool_btns);
        assertEquals(120 - view(R.id.tool_btns).getHeight(), toolBox.y);
        // The tool box is centred on the item: 150 plus half of a 48 px width is 174, and it sits
        // its own height above the item's top.
        assertEquals(174 - view(R.id.tool_btns).getWidth() / 2, toolBox.x);
        assertEquals(-136, footerBottomMargin());
        assertEquals(View.VISIBLE, view(R.id.decoration_show_page).getVisibility());

        click(R.id.show_redesign);
        // This down lands on the first item, which adds its own offset and passes the event to the
        // stage, so the new item goes to the touch point and not to item-relative coordinates.
        DecorateItemView onTop = placeItem(160, 130);
        assertEquals("placed over the first item, where the touch is", 160, onTop.getLeft());
        assertEquals(130, onTop.getTop());
    }

    @Test
    public void itemIsSelectedDraggedAndDeselected() {
        DecorateItemView item = placeItem(100, 120);
        // (200, 300) is off the item, so the stage deselects it and the tool box returns to its
        // hidden x.
        tapScreen(200, 300);
        assertEquals(-1, DecorationData.getShareData().getCurrentDecorateItemID());
        assertEquals(-11500, placeOf(R.id.tool_btns).x);

        // (110, 130) is inside the item, which selects it on the down and shows the tool box on
        // the up.
        tapScreen(110, 130);
        assertEquals(item.getId(), DecorationData.getShareData().getCurrentDecorateItemID());
        assertEquals(120 - view(R.id.tool_btns).getHeight(), placeOf(R.id.tool_btns).y);
        View screen = activity.findViewById(android.R.id.content);
        touch(screen, MotionEvent.ACTION_DOWN, 110, 130);
        // The finger moves by (30, 20), and the grab offset keeps the same point of the item under
        // it, so the item goes from (100, 120) to (130, 140).
        touch(screen, MotionEvent.ACTION_MOVE, 140, 150);
        assertEquals("hidden while it moves", -11500, placeOf(R.id.tool_btns).x);
        touch(screen, MotionEvent.ACTION_UP, 140, 150);
        assertEquals(130, item.getLeft());
        assertEquals(140, item.getTop());
        assertEquals(140 - view(R.id.tool_btns).getHeight(), placeOf(R.id.tool_btns).y);
    }

    @Test
    public void toolBoxZoomsFlipsAndTrashesTheSelectedItem() {
        // With nothing selected, zoom and trash are pressed to show that they throw nothing.
        click(R.id.tools_zoom_in);
        click(R.id.tools_trash);

        DecorateItemView item = placeItem(100, 120);
        click(R.id.tools_zoom_in);
        // Zooming in takes the item from 48 to 50 px, and zooming out returns it to 48.
        assertEquals(50, item.getWidth());
        click(R.id.tools_zoom_out);
        assertEquals(48, item.getWidth());
        assertEquals(0xFFE53935, colourOf(item, 5, 40));
        click(R.id.tools_flip);
        // After mirroring, the pixel at (5, 40) comes from the other side of the picture, so it
        // reads differently.
        assertEquals("mirrored", 0, colourOf(item, 5, 40));
        click(R.id.tools_trash);
        // Trash removes the view from the stage and hides the tool box.
        assertNull(item.getParent());
        assertEquals(-11500, placeOf(R.id.tool_btns).x);
    }

    @Test
    public void cameraSavesAPhotoOfTheStage() throws Exception {
        // The camera is reached from the show page, so the footer is hidden first.
        click(R.id.footer_hide_btn);
        click(R.id.show_camera);
        assertEquals(View.VISIBLE, view(R.id.decoration_camera).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.sound_control).getVisibility());

        click(R.id.camera_takepic_btn);
        assertTrue(sounds().wasResourcePlayed(R.raw.kacha));
        assertEquals("Image has been saved to your gallery.", ShadowToast.getTextOfLatestToast());
        // Only files named decoration_, then digits, then .jpg in the external storage root count,
        // so finding exactly one proves one save.
        File[] photos = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("decoration_\\d+\\.jpg"));
        assertEquals(1, photos.length);
        try (FileInputStream in = new FileInputStream(photos[0])) {
            // A JPEG file starts with the bytes FF D8.
            assertEquals("JPEG", 0xFF, in.read());
            assertEquals(0xD8, in.read());
        }

        click(R.id.camera_close_btn);
        assertEquals(View.INVISIBLE, view(R.id.decoration_camera).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.decoration_show_page).getVisibility());
    }

    private void pressBackAndAnswer(int button) {
        // Only a key down is sent, so the dialog has to come from handling the down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("Exit", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void backKeyAsksToSaveDiscardOrCancel() {
        // Negative cancels and the activity stays; neutral finishes without storing a draft.
        pressBackAndAnswer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        pressBackAndAnswer(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertNull(draftLayouts());

        // The finished activity cannot ask again, so a fresh one is built for the positive answer,
        // which stores an empty item list as the draft.
        activity = Robolectric.buildActivity(Decoration.class).setup().get();
        pressBackAndAnswer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[]", draftLayouts());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryThumbShowsItsItemsFromTheStart() {
        HorizontalListView detailRow = view(R.id.footer_detail_grid);
        click(R.id.footer_detail_right_indicator_btn);
        // With the row scrolled by 192 px, x 32 falls on the fourth item, which can be picked, so
        // the pick lowers the footer.
        tap(detailRow, 32, 32);
        assertEquals(-64, footerBottomMargin());

        click(R.id.footer_thumb_cate3_btn);
        assertEquals(0xFFB0124F, colourOf(view(R.id.footer_thumb_cate3_btn), 1, 1));
        assertEquals(0xFFF6D6E2, colourOf(view(R.id.footer_thumb_cate1_btn), 1, 1));
        // Choosing a category scrolls the row back to its start and, on the next line, resets the
        // footer margin that the pick changed.
        assertEquals(0, detailRow.getScrollX());
        assertEquals(0xFFFDD835, colourOf((ImageView) detailRow.getChildAt(0), 5, 40));
        assertEquals(0, footerBottomMargin());
    }

    @Test
    public void indicatorsAndFingerScrollTheDetailRow() {
        HorizontalListView detailRow = view(R.id.footer_detail_grid);
        click(R.id.footer_detail_right_indicator_btn);
        assertEquals(320 - 128, detailRow.getScrollX());
        click(R.id.footer_detail_right_indicator_btn);
        assertEquals("kept at the end", 8 * 64 - detailRow.getWidth(), detailRow.getScrollX());
        click(R.id.footer_detail_left_indicator_btn);
        click(R.id.footer_detail_left_indicator_btn);
        assertEquals("kept at the start", 0, detailRow.getScrollX());

        touch(detailRow, MotionEvent.ACTION_DOWN, 100, 32);
        touch(detailRow, MotionEvent.ACTION_MOVE, 60, 32);
        touch(detailRow, MotionEvent.ACTION_UP, 60, 32);
        // The drag from x 100 to 60 scrolls by 40 px and moves further than the touch slop, so it
        // is not a tap.
        assertEquals(40, detailRow.getScrollX());
        assertEquals("a drag picks nothing", -1, DecorationData.getShareData().getCurrentAddItemID());
    }

    @Test
    public void detailRowPicksTheFirstSixItemsAndKeepsTheRestLocked() {
        HorizontalListView detailRow = view(R.id.footer_detail_grid);
        click(R.id.footer_detail_right_indicator_btn);
        click(R.id.footer_detail_right_indicator_btn);
        sounds().clearPlayed();
        // Two right clicks leave the row at its end, and subtracting the scroll turns the seventh
        // square's content centre, 6 × 64 + 32 = 416, into a touch x on the view.
        tap(detailRow, 6 * 64 + 32 - detailRow.getScrollX(), 32);
        assertEquals("the seventh is locked", -1, DecorationData.getShareData().getCurrentAddItemID());
        assertEquals(0, footerBottomMargin());

        // The sixth item, at 5 × 64 + 32 = 352 in the content, can be picked: picking stores its
        // drawable id, plays di and lowers the footer.
        tap(detailRow, 5 * 64 + 32 - detailRow.getScrollX(), 32);
        assertEquals(R.drawable.cate1_item6, DecorationData.getShareData().getCurrentAddItemID());
        assertTrue(sounds().wasResourcePlayed(R.raw.di));
        assertEquals(-64, footerBottomMargin());
    }
}
