/*
 * Runs the decorating screen, where the user places, drags, zooms, flips and deletes decoration
 * items on a stage. Items are picked from a footer made of category buttons and a horizontal item
 * list. Picking an item stores its resource ID in the shared DecorationData and lowers the list.
 * When the stage then calls onAddItemToStage, a DecorateItemView is created with a fresh view ID
 * and selected. DecorationData also holds the selected item's view ID, and the floating toolbox
 * buttons act on that view. Hiding the footer reveals a page for taking a picture, redesigning or
 * saving a draft; the stage's items are serialized to JSON for drafts and when instance state is
 * saved, and that last edit is rebuilt in onCreate.
 */
package com.fenlenia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fenlenia.data.BitmapCache;
import com.fenlenia.data.DecorationData;
import com.fenlenia.data.DecorationLayoutData;
import com.fenlenia.data.SoundPlayer;
import com.fenlenia.sprites.DecorateItemData;
import com.fenlenia.sprites.DecorateItemView;
import com.fenlenia.sprites.DecorationListener;
import com.fenlenia.sprites.DecorationStage;
import com.fenlenia.sprites.HorizontalListView;
import com.fenlenia.weddingdecoration.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.ironsource.mobilcore.MobileCoreClient;
import com.ironsource.mobilcore.MobileCoreClientCallBack;
import com.revmob.RevMob;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * The activity is also the MobileCoreClient callback: onCreate passes it as both the context and
 * the listener when initializing that client.
 */
@SuppressLint("Recycle")
public class Decoration extends Activity implements MobileCoreClientCallBack {
    /**
     * Both flags are static, so they outlive one activity instance. The full-screen ad in onCreate
     * is therefore shown at most once per process, and never if is_revmob_enabled is false.
     */
    private static boolean is_revmob_enabled = true;
    private static boolean has_show_revmob = false;
    /**
     * Next view ID for a DecorateItemView. Each new item takes the current value and the counter
     * is incremented, so IDs are unique within this activity instance. The value is positive,
     * which matters because onDisableCurrentTouchItem treats only IDs above zero as a selection.
     */
    private int decorateItemsID = 0x1d000000;

    private HorizontalListView footerDetailView;
    /**
     * These flags record where the footer ended up after the last finished animation. They change
     * only in onAnimationEnd, and the animation methods read them to choose direction and
     * distance.
     */
    private boolean isDetailViewHided = false;
    private boolean isFooterHided = false;
    private DecorationStage decorationStage;
    private LinearLayout toolBoxBtns;
    private int screenWidth;
    /**
     * Heights are given in dp. The matching pixel fields start with the same numbers and are
     * overwritten in setupFootHeight, before the footer list or any animation uses them.
     */
    private final int footerDetailHeight_dp = 64;
    private int footerDetailHeight = 64;
    private final int footerHeight_dp = 64+64+8;
    private int footerHeight = 64+64+8;

    private BitmapCache bitmapCache;
    private SoundPlayer soundPlayer;
    private ImageView soundCtrlBtn;
    private ImageView closeFooterBtn;
    /**
     * Category buttons keyed by category numbers 1 to 7, so setCurrentID can find the previous and
     * the new button from the IDs kept in DecorationData.
     */
    private SparseArray<ImageView> footerThumbsBtns;
    private RelativeLayout showPage;
    private RelativeLayout cameraPage;

    public final Handler cwjHandler = new Handler();

    /**
     * The stage and every DecorateItemView receive this single instance through their init calls,
     * so all touch reports reach the same toolbox, footer and selection logic.
     */
    private DecorationListener decorationListener =
                new DecorationListener() {
        
            
        @Override
        public void onShowToolBox(int canvas_x, int canvas_y, int decoItemheight) {
            // Centers the toolbox horizontally on the touch point and places it just above it.
            // Example: with a toolbox 200 px wide and 80 px high at canvas point (50, 30), and the
            // stage at offset 0, it starts at (-50, -50).
            int toolbox_x = canvas_x-(int) (toolBoxBtns.getWidth()*0.5);
            int toolbox_y = canvas_y-toolBoxBtns.getHeight();
            
            // The bounds are the screen edges shifted by the negative stage offsets. With the
            // example above, x is raised from -50 to 0; with screenWidth 1080, x can be at most
            // 880.
            if (toolbox_x < 0-decorationStage.getLeft()) {
                toolbox_x = 0-decorationStage.getLeft();
            }
            if (toolbox_x > 0-decorationStage.getLeft()+screenWidth-toolBoxBtns.getWidth()) {
                toolbox_x = 0-decorationStage.getLeft()+screenWidth-toolBoxBtns.getWidth();
            }
            // When there is no room above, the toolbox moves below instead: it is pushed down by
            // its own height plus the item height. Example: -50 + 80 + 120 gives 150, which is
            // canvas_y plus an item 120 px high.
            if (toolbox_y < 0-decorationStage.getTop()) {
                toolbox_y += toolBoxBtns.getHeight()+decoItemheight;
            }
            showToolBox(toolbox_x, toolbox_y);
        }
        @Override
        public void onHideToolBox() {
            hideToolBox();
        }
        @Override
        public void onDisableCurrentTouchItem() {
            // Restores the previously selected item to its normal image and stops it from
            // dragging. Any exception, such as the ID no longer matching a view, is printed and
            // the selection is left as it was.
            try {
                int previousID = DecorationData.getShareData().getCurrentDecorateItemID();
                if (previousID>0) {
                    DecorateItemView previousView = (DecorateItemView) decorationStage.findViewById(previousID);
                    previousView.canDrag = false;
                    previousView.loadNormalImage();
                    // -1 marks "no selection". Toolbox buttons pressed after this find no view,
                    // and their exceptions are swallowed.
                    DecorationData.getShareData().setCurrentDecorateItemID(-1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onHideFooter() {
            if (!isFooterHided) {
                animateFooter(true);
            }
        }
        @Override
        public void onPassTouchEvent(MotionEvent event) {
            decorationStage.onTouchEvent(event);
        }
        @Override
        public boolean onAddItemToStage(float x, float y) {
            // Returns true only when a pending item ID existed and a view was created. It returns
            // false when nothing had been picked from the list.
            boolean closeFooter = false;
            int currentAddItemID = DecorationData.getShareData().getCurrentAddItemID();
            if (currentAddItemID > 0) {
                soundPlayer.boom();
                final DecorateItemView decorateItem = new DecorateItemView(Decoration.this);
                decorateItem.init(bitmapCache, decorationListener, decorateItemsID++,
                        new DecorateItemData((int) x, (int) y,
                                currentAddItemID, false, 1.0f));
                decorationStage.addView(decorateItem);
                // bringToFront moves the item to the end of the stage's child list. That places it
                // on top, and getCurrentLayoutParas also serializes it last.
                decorateItem.bringToFront();

                // Reset add item ID after creating one
                DecorationData.getShareData().setCurrentAddItemID(-1);
                
                ViewTreeObserver observer= decorationStage.getViewTreeObserver();
                // The item only has a size and position after the next layout pass, so its
                // selection is deferred to the first global layout after it is added.
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        try {
                            // Initially Click on the newly added item ;)
                            MotionEvent me_down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
                            decorateItem.onTouchEvent(me_down);
                            MotionEvent me_up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
                            decorateItem.onTouchEvent(me_up);
                        } catch (Exception e) {
                            
                        }

                        ViewTreeObserver obs = decorationStage.getViewTreeObserver();
                        // Removing the listener makes the synthetic tap happen once; otherwise
                        // every later layout of the stage would tap this item again.
                        obs.removeGlobalOnLayoutListener(this);
                    }
                });

                closeFooter = true;
            }
            return closeFooter;
        }
    };
    

    /**
     * Collects the data of each DecorateItemView child in child order, so the stacking order is
     * kept, and converts the list to JSON with Gson. Other child views, such as non-item views,
     * are skipped. If anything throws, the result is "[]".
     */
    private String getCurrentLayoutParas() {
        String jsonStr = "[]";
        try {
            ArrayList<DecorateItemData> decorateItemDatas = new ArrayList<DecorateItemData>();
            for (int i=0; i<decorationStage.getChildCount(); i++) {
                View view = decorationStage.getChildAt(i);
                if (view instanceof DecorateItemView) {
                    DecorateItemView v = (DecorateItemView) view;
                    decorateItemDatas.add(v.getItemData());
                }
            }
            Gson gson= new Gson(); 
            jsonStr = gson.toJson(decorateItemDatas);
        } catch (Exception e) {
        }
        
        return jsonStr;
    }
    

    /**
     * Sets the stored background, then rebuilds each stored item with a new view ID. Items are
     * appended in list order, which reproduces the saved stacking. An exception stops restoring at
     * that point without any message.
     */
    private void recoverLastLayoutsParasFromPref() {
        try {
            ImageView decorateBG = (ImageView) findViewById(R.id.decorate_bg);
            decorateBG.setImageResource(DecorationLayoutData.getBgDrawableIDFromLastEdit(this));

            ArrayList<DecorateItemData> decorateItemDatas = DecorationLayoutData.getLayoutsFromLastEdit(this);
            for (DecorateItemData decorateItemData: decorateItemDatas) {
                DecorateItemView decorateItem = new DecorateItemView(Decoration.this);
                decorateItem.init(bitmapCache, decorationListener, decorateItemsID++, decorateItemData);
                decorationStage.addView(decorateItem);
            }
        } catch (Exception e) {
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //Save to pref
        DecorationLayoutData.saveLayoutsToLastEdit(this, getCurrentLayoutParas());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        // The ad client is initialized before setContentView. Its lifecycle calls in onStart,
        // onResume, onPause and onStop follow later.
        MobileCoreClient.init(this, this, MobileCoreClient.CoreLevel.ADS, 0);
        setContentView(R.layout.activity_decoration);


        // The flag is set before the ad starts, so a failing ad start does not cause another
        // attempt on later creations.
        if (!has_show_revmob && is_revmob_enabled) {
            has_show_revmob = true;
            RevMob revmob = RevMob.start(this);
            revmob.showFullscreen(this);
        }

        
        // The sound player and bitmap cache must exist before the setup calls below.
        // setupDecorationStage reads the music state, and setupFooterThumbs loads button images
        // through the cache.
        soundPlayer = SoundPlayer.getSharedSoundPlayer(this);
        bitmapCache = BitmapCache.getSharedBitmapCache(this);

        // Order matters. setupFootHeight supplies the pixel sizes used by the detail grid.
        // setupDecorationStage assigns soundCtrlBtn, which hideCameraPage inside setupCameraPage
        // uses.
        setupFootHeight();
        setupFooterThumbs();
        setupFooterDetailGrid();
        setupDecorationStage();
        setupToolBox();
        setupCloseFooterBtn();
        setupShowpage();
        setupCameraPage();

        DecorationData.getShareData().init();
        
        // Restoring runs after the stage, listener and bitmap cache are ready, because each
        // restored item is initialized with them.
        recoverLastLayoutsParasFromPref();
        
        AdView decorationAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        decorationAdView.loadAd(adRequest);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen immersive flags are applied on KitKat and later, each time the window
        // regains focus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    );
        }
    }
    
    private void setupFootHeight() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        // Converts dp to pixels, rounding to the nearest pixel. Example: at density 2.0, 64 dp
        // gives (int)(128.5) = 128 px and 136 dp gives 272 px.
        float scale = getResources().getDisplayMetrics().density;
        footerDetailHeight = (int) (footerDetailHeight_dp * scale + 0.5f);
        footerHeight = (int) (footerHeight_dp * scale + 0.5f);
    }

    private void setupShowpage() {
        // The show page starts hidden and appears only when animateFooter finishes hiding the
        // footer.
        showPage = (RelativeLayout) findViewById(R.id.decoration_show_page);
        hideShowPage();
        findViewById(R.id.show_camera)
            .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.di();
                hideShowPage();
                showCameraPage();
            }
        });
        findViewById(R.id.show_redesign)
        .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.di();
                hideShowPage();
                // Raising the footer also hides the show page again when the animation ends, so
                // the hideShowPage call above only makes that happen sooner.
                animateFooter(false);
            }
        });
        findViewById(R.id.show_save_draft)
        .setOnClickListener(new View.OnClickListener() {
            

            
            @Override
            public void onClick(View v) {
                soundPlayer.di();
                
                // A failure is printed in addition to the toast; the user stays on the show page
                // either way.
                try {
                    // Errors are reported with a toast here, as in the back-key dialog's Save.
                    saveChangesToDraft();
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "An error occurred when saving, please try again later!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
    }
    
    private void saveChangesToDraft() throws IOException {
        // The screenshot is saved before the layout JSON. If saving the image throws, the layout
        // is not saved and no success toast appears.
        DecorationLayoutData.saveDraftImage(this, decorationStage.getScreenShot());
        DecorationLayoutData.saveLayoutsToDraft(this, getCurrentLayoutParas());
        Toast.makeText(getApplicationContext(), "Draft Saved!", Toast.LENGTH_SHORT).show();
    }
    
    private void showShowPage() {
        // The AbsoluteLayout visibility constants are the View constants it inherits. INVISIBLE
        // keeps the page in the layout but stops drawing it.
        showPage.setVisibility(AbsoluteLayout.VISIBLE);
    }
    private void hideShowPage() {
        showPage.setVisibility(AbsoluteLayout.INVISIBLE);
    }

    private void setupCameraPage() {
        // The camera page starts hidden. Its close button goes back to the show page, not to the
        // footer.
        cameraPage = (RelativeLayout) findViewById(R.id.decoration_camera);
        hideCameraPage();
        findViewById(R.id.camera_close_btn)
            .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundPlayer.di();
                hideCameraPage();
                showShowPage();
            }
        });
        findViewById(R.id.camera_takepic_btn)
        .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The full-screen ad request is made before the picture is taken.
                MobileCoreClient.showFullScreenAd(Decoration.this);
                try {
                    soundPlayer.kacha();
                    Bitmap bitmap = decorationStage.getScreenShot();
                    
                    
                    // The file goes to the root of external storage. Its name uses the current
                    // time in milliseconds, so each capture gets its own file unless two happen in
                    // the same millisecond.
                    String loc = Environment.getExternalStorageDirectory().toString();
                    String fName = "decoration_"+String.valueOf(new Date().getTime())+".jpg";
                    File file = new File (loc, fName);

                    OutputStream fOut = new FileOutputStream(file);
                    try {
                        // JPEG at quality 100. The finally block closes the stream even when
                        // compress or flush throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                        fOut.flush();
                    } finally {
                        fOut.close();
                    }
                    
                    // The screenshot bitmap is recycled after writing, so it cannot be drawn or
                    // reused afterwards.
                    bitmap.recycle();
                    
                    Toast.makeText(getApplicationContext(), "Image has been saved to your gallery.", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void showCameraPage() {
        // The sound button is hidden while the camera page is visible and shown again when the
        // page closes.
        soundCtrlBtn.setVisibility(AbsoluteLayout.INVISIBLE);
        cameraPage.setVisibility(AbsoluteLayout.VISIBLE);
    }
    private void hideCameraPage() {
        soundCtrlBtn.setVisibility(AbsoluteLayout.VISIBLE);
        cameraPage.setVisibility(AbsoluteLayout.INVISIBLE);
    }
    
    private void setupToolBox() {
        // Each tool works on the view whose ID is the current selection in DecorationData. With no
        // selection, the lookup gives no view and the resulting exception is ignored.
        toolBoxBtns = (LinearLayout) findViewById(R.id.tool_btns);
        hideToolBox();
        findViewById(R.id.tools_zoom_in)
        .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobileCoreClient.onInteraction(Decoration.this);
                MobileCoreClient.onInteraction2(Decoration.this);

                try {
                    int decorationID = DecorationData.getShareData().getCurrentDecorateItemID();
                    DecorateItemView view = (DecorateItemView) decorationStage.findViewById(decorationID);
                    // Each press scales by a factor of 1.05, anchored at the view's current left
                    // and top. Two presses give about 1.1025 times the size before them.
                    view.zoom_in(1.05f, view.getLeft(), view.getTop());
                } catch (Exception e) {
                }
            }
        });
        findViewById(R.id.tools_zoom_out)
            .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobileCoreClient.onInteraction(Decoration.this);
                    MobileCoreClient.onInteraction2(Decoration.this);
                    
                    try {
                        int decorationID = DecorationData.getShareData().getCurrentDecorateItemID();
                        DecorateItemView view = (DecorateItemView) decorationStage.findViewById(decorationID);
                        view.zoom_out(1.05f, view.getLeft(), view.getTop());
                    } catch (Exception e) {
                    }
                }
            });
        findViewById(R.id.tools_flip)
            .setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobileCoreClient.onInteraction(Decoration.this);
                    MobileCoreClient.onInteraction2(Decoration.this);
                    try {
                        int decorationID = DecorationData.getShareData().getCurrentDecorateItemID();
                        DecorateItemView view = (DecorateItemView) decorationStage.findViewById(decorationID);
                        view.flip();
                    } catch (Exception e) {
                    }
                }
            });
        
        findViewById(R.id.tools_trash)
        .setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    MobileCoreClient.onInteraction(Decoration.this);
                    MobileCoreClient.onInteraction2(Decoration.this);
                    // The view is looked up before onDisableCurrentTouchItem resets the selection
                    // to -1. After that, the toolbox is hidden and the view is removed from the
                    // stage.
                    int decorationID = DecorationData.getShareData().getCurrentDecorateItemID();
                    DecorateItemView view = (DecorateItemView) decorationStage.findViewById(decorationID);
                    decorationListener.onDisableCurrentTouchItem();
                    hideToolBox();
                    decorationStage.removeView(view);
                } catch (Exception e) {
                }
            }
        });
    }
    private void hideToolBox() {
        // Hiding does not change visibility: it parks the toolbox at a large negative position,
        // and showToolBox moves it back.
        toolBoxBtns.setLayoutParams(new AbsoluteLayout.LayoutParams(
            AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, -11500, -11500));
    }
    private void showToolBox(int x, int y) {
        toolBoxBtns.setLayoutParams(new AbsoluteLayout.LayoutParams(
                AbsoluteLayout.LayoutParams.WRAP_CONTENT, AbsoluteLayout.LayoutParams.WRAP_CONTENT, x, y));
        // Bringing the toolbox to the front keeps it above items that were added or raised after
        // it.
        toolBoxBtns.bringToFront();

    }
    private void setupCloseFooterBtn() {
        closeFooterBtn = (ImageView) findViewById(R.id.footer_hide_btn);
        closeFooterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard stops a second hide animation from starting while the footer is
                // already hidden.
                if (!isFooterHided) {
                    soundPlayer.di();
                    animateFooter(true);
                }
            }
        });
    }
    @Override
    public void onStart() {
        super.onStart();
        MobileCoreClient.onStart(this);
    }
 
    @Override
    public void onStop() {
        super.onStop();
        MobileCoreClient.onStop(this);
    }
 
    @Override
    protected void onResume() {
        MobileCoreClient.onResume(this);
        
        // The shared instances are fetched again on every resume and music restarts; onPause
        // pauses it.
        soundPlayer = SoundPlayer.getSharedSoundPlayer(this);
        soundPlayer.startMusic();
        
        bitmapCache = BitmapCache.getSharedBitmapCache(this);

        super.onResume();
        MobclickAgent.onResume(this);
    }
 
    @Override
    protected void onPause() {
        MobileCoreClient.onPause(this);
        MobclickAgent.onPause(this);
        soundPlayer.pauseMusic();
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    private void setupFooterDetailGrid() {
        ImageView left_indicator = (ImageView) findViewById(R.id.footer_detail_left_indicator_btn);
        left_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press scrolls by the screen width minus two item heights. Example: 1080 - 2
                // * 128 = 824 px per press at density 2.0.
                footerDetailView.scrollBy(-screenWidth+footerDetailHeight*2);
                soundPlayer.di();
            }
        });
        ImageView right_indicator = (ImageView) findViewById(R.id.footer_detail_right_indicator_btn);
        right_indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                footerDetailView.scrollBy(screenWidth-footerDetailHeight*2);
                soundPlayer.di();
            }
        });
        
        footerDetailView = (HorizontalListView) findViewById(R.id.footer_detail_grid);
        
        // The adapter and the list get the same pixel item size, computed in setupFootHeight.
        footerDetailView.setAdapter(new FooterDetailsViewAdapter(this, footerDetailHeight));
        
        footerDetailView.setViewSize(footerDetailHeight);

        showDetailGridview();
    }    
    private void showDetailGridview() {
        ((BaseAdapter) footerDetailView.getAdapter()).notifyDataSetChanged();
        footerDetailView.scrollToStart();
        footerDetailView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                MobileCoreClient.onInteraction(Decoration.this);
                MobileCoreClient.onInteraction2(Decoration.this);
                // Positions 0 to 5 are always selectable. From position 6 on, an unlock poster is
                // shown instead, until the client reports the content as unlocked.
                if (position>5 && !MobileCoreClient.hasUnlocked(Decoration.this)) {
                    MobileCoreClient.showUnlockPoster(Decoration.this, R.drawable.rate_poster, true);
                } else {
                    try {
                        soundPlayer.di();

                        // The list position indexes the current category's resource IDs. The
                        // chosen ID stays pending until the stage adds an item.
                        int itemResID = DecorationData.getShareData().getCurrentCategory().get(position);
                        DecorationData.getShareData().setCurrentAddItemID(itemResID);
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    view.postInvalidate();
                    
                    // After a pick, the list is lowered out of the way, unless it is already down.
                    if (!isDetailViewHided) {
                        animateDetailGridView(true);
                    }
                }
            }
        });
    }

    private void animateDetailGridView(final boolean hide) {
        final View footerView = findViewById(R.id.decoration_footer);
        TranslateAnimation trans;
        if (hide) {
            // The whole footer moves by one list height over 150 ms: down to hide the list, up to
            // show it again.
            trans = new TranslateAnimation(0, 0, 0, footerDetailHeight);
        } else {
            trans = new TranslateAnimation(0, 0, 0, -footerDetailHeight);
        }
        trans.setDuration(150);
        footerView.startAnimation(trans);
        trans.setAnimationListener(new TranslateAnimation.AnimationListener() {
               @Override
               public void onAnimationStart(Animation arg0) {
               }
               @Override
               public void onAnimationRepeat(Animation arg0) {
               }
               @Override
               public void onAnimationEnd(Animation arg0) {
                   // A view animation moves only the drawing. Clearing it and setting a bottom
                   // margin makes the new position real; without the margin, the footer would jump
                   // back.
                   footerView.clearAnimation();
                   
                   RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT ,  RelativeLayout.LayoutParams.FILL_PARENT );  
                   if (hide) {
                       para.setMargins( 0 , 0 , 0 , -footerDetailHeight );  
                   } else {
                       para.setMargins( 0 , 0 , 0 , 0 );
                   }
                   // The flag is toggled rather than set, so callers must start this only from the
                   // matching state; both callers check isDetailViewHided first.
                   isDetailViewHided = !isDetailViewHided;
                   footerView.setLayoutParams(para);  
               }
        });
    }
    private void animateFooter(final boolean hide) {
        final View footerView = findViewById(R.id.decoration_footer);
        
        // When hiding, the distance left to travel is the full footer height, or that height minus
        // the list height if the list is already down. Example at density 2.0: 272 px, or 272 -
        // 128 = 144 px.
        int moveLength = footerHeight;
        TranslateAnimation trans;
        if (hide) {
            if (isDetailViewHided) {
                moveLength-=footerDetailHeight;
            }
            trans = new TranslateAnimation(0, 0, 0, moveLength);
        } else {
            trans = new TranslateAnimation(0, 0, 0, -moveLength);
        }
        trans.setDuration(300);
        footerView.startAnimation(trans);
        
        trans.setAnimationListener(new TranslateAnimation.AnimationListener() {
               @Override
               public void onAnimationStart(Animation arg0) {
               }
               @Override
               public void onAnimationRepeat(Animation arg0) {
               }
               @Override
               public void onAnimationEnd(Animation arg0) {
                   // Both hide paths end at the same margin of -footerHeight. Showing always
                   // returns to margin 0 with the list raised.
                   footerView.clearAnimation();
                   RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.FILL_PARENT ,  RelativeLayout.LayoutParams.FILL_PARENT );  
                   if (hide) {
                       para.setMargins( 0 , 0 , 0 , -footerHeight );
                       isDetailViewHided = true;
                       isFooterHided = true;
                       closeFooterBtn.setVisibility(ImageView.INVISIBLE);
                       showShowPage();
                      // Hiding the footer drops any picked but unplaced item, so a tap on the
                      // stage adds nothing.
                      DecorationData.getShareData().setCurrentAddItemID(-1);
                   } else {
                       para.setMargins( 0 , 0 , 0 , 0 ); 
                       isDetailViewHided = false;
                       isFooterHided = false;
                       closeFooterBtn.setVisibility(ImageView.VISIBLE);
                       hideShowPage();
                   }
                   footerView.setLayoutParams(para);  
               }
        });
    }
    private void setupFooterThumbs() {
        footerThumbsBtns = new SparseArray<ImageView>();
        footerThumbsBtns.append(1, (ImageView) findViewById(R.id.footer_thumb_cate1_btn));
        footerThumbsBtns.append(2, (ImageView) findViewById(R.id.footer_thumb_cate2_btn));
        footerThumbsBtns.append(3, (ImageView) findViewById(R.id.footer_thumb_cate3_btn));
        footerThumbsBtns.append(4, (ImageView) findViewById(R.id.footer_thumb_cate4_btn));
        footerThumbsBtns.append(5, (ImageView) findViewById(R.id.footer_thumb_cate5_btn));
        footerThumbsBtns.append(6, (ImageView) findViewById(R.id.footer_thumb_cate6_btn));
        footerThumbsBtns.append(7, (ImageView) findViewById(R.id.footer_thumb_cate7_btn));
        
        
        for (int i=0; i<footerThumbsBtns.size(); i++) {
            // The key is captured per button, so each listener selects its own category.
            final Integer cat_btn_id = footerThumbsBtns.keyAt(i);
            ImageView cate_btn = footerThumbsBtns.valueAt(i);
            cate_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobileCoreClient.onInteraction(Decoration.this);
                    MobileCoreClient.onInteraction2(Decoration.this);
                    soundPlayer.di();
                    setCurrentID(cat_btn_id);
                    showDetailGridview();
                    if (isDetailViewHided) {
                        animateDetailGridView(false);
                    }
                }
            });
        }
        // Category 1 is selected at startup so the first list has content and its button shows the
        // pressed image.
        setCurrentID(1);
    }
    private void setCurrentID(int id) {
        try {
            // The new category ID is stored before the images are swapped. The previous button
            // gets its up image and the new one its down image; if both IDs are equal, it ends
            // with the down image.
            final int previousID = DecorationData.getShareData().getCurrentCateID();
            DecorationData.getShareData().setCurrentCateID(id);
            ImageView previousCateBtn = footerThumbsBtns.get(previousID);
            ImageView currentCateBtn = footerThumbsBtns.get(id);
            // IDs outside 1 to 8 fall through to default, leaving that button's image unchanged.
            switch (previousID) {
                case 1: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_1_up, previousCateBtn, false);
                    break;
                }
                case 2: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_2_up, previousCateBtn, false);
                    break;
                }
                case 3: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_3_up, previousCateBtn, false);
                    break;
                }
                case 4: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_4_up, previousCateBtn, false);
                    break;
                }
                case 5: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_5_up, previousCateBtn, false);
                    break;
                }
                case 6: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_6_up, previousCateBtn, false);
                    break;
                }
                case 7: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_7_up, previousCateBtn, false);
                    break;
                }
                case 8: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_8_up, previousCateBtn, false);
                    break;
                }
                default:
                    break;
            }
            switch (id) {
                case 1: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_1_down, currentCateBtn, false);
                    break;
                }
                case 2: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_2_down, currentCateBtn, false);
                    break;
                }
                case 3: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_3_down, currentCateBtn, false);
                    break;
                }
                case 4: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_4_down, currentCateBtn, false);
                    break;
                }
                case 5: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_5_down, currentCateBtn, false);
                    break;
                }
                case 6: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_6_down, currentCateBtn, false);
                    break;
                }
                case 7: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_7_down, currentCateBtn, false);
                    break;
                }
                case 8: {
                    bitmapCache.loadBitmap(R.drawable.footer_thumbs_8_down, currentCateBtn, false);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setupDecorationStage() {
        soundCtrlBtn = (ImageView) findViewById(R.id.sound_control);
        // The sound button image is set from the saved music state before the first click.
        if (soundPlayer.isMusicOn()) {
            soundCtrlBtn.setImageResource(R.drawable.sound_on);
        } else {
            soundCtrlBtn.setImageResource(R.drawable.sound_off);
        }
        soundCtrlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button turns music and sound effects on or off together. The click sound
                // plays before muting, so it is still heard when turning sound off.
                if (soundPlayer.isMusicOn()) {
                    soundPlayer.di();
                    soundPlayer.setMusicState(false);
                    soundPlayer.setSoundState(false);
                    soundCtrlBtn.setImageResource(R.drawable.sound_off);
                } else {
                    soundPlayer.setMusicState(true);
                    soundPlayer.setSoundState(true);
                    soundCtrlBtn.setImageResource(R.drawable.sound_on);
                }
            }
        });
        decorationStage = (DecorationStage) findViewById(R.id.decoration_stage);
        // The stage gets the same listener as the items, so its touches go through the same
        // selection logic.
        decorationStage.init(this, decorationListener);
    }
    


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        // Back never leaves directly. The dialog offers Save, Discard or Cancel. Save finishes
        // only when saving succeeds; otherwise it reports the error and stays.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AlertDialog.Builder(Decoration.this)
                .setTitle("Exit")
                .setMessage("Save changes you made to draft?")
                .setPositiveButton("Save", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        try {
                            saveChangesToDraft();
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), "An error occurred when saving, please try again later!", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        finish();
                    }
                })
                .setNeutralButton("Discard", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //Nothing
                    }
                }).show();
            consumed = true;
        } else {
            consumed = super.onKeyDown(keyCode, event);
        }
        return consumed;
    }

    /**
     * These MobileCoreClient callbacks are required by the interface; none of them changes
     * anything on this screen.
     */
    @Override
    public void onPromotionShow() {
        
    }

    @Override
    public void onPromotionClose() {
        
    }

    @Override
    public void onPromotionUnlocked() {
        
    }

    @Override
    public void onBannerAdHeightChanged(int heightPixels) {
        
    }

}
