package com.fenlenia.data;

import com.fenlenia.weddingdecoration.R;

import java.util.ArrayList;

/**
 * The decoration screen's shared state: the selected item on the stage, the item picked in the
 * footer and waiting to be placed, and the footer category.
 */
public class DecorationData {
    // The item pictures of categories 1 to 7, in detail-row order.
    private static final int[][] CATEGORIES = {
            {R.drawable.cate1_item1, R.drawable.cate1_item2, R.drawable.cate1_item3, R.drawable.cate1_item4,
             R.drawable.cate1_item5, R.drawable.cate1_item6, R.drawable.cate1_item7, R.drawable.cate1_item8},
            {R.drawable.cate2_item1, R.drawable.cate2_item2, R.drawable.cate2_item3, R.drawable.cate2_item4,
             R.drawable.cate2_item5, R.drawable.cate2_item6, R.drawable.cate2_item7, R.drawable.cate2_item8},
            {R.drawable.cate3_item1, R.drawable.cate3_item2, R.drawable.cate3_item3, R.drawable.cate3_item4,
             R.drawable.cate3_item5, R.drawable.cate3_item6, R.drawable.cate3_item7, R.drawable.cate3_item8},
            {R.drawable.cate4_item1, R.drawable.cate4_item2, R.drawable.cate4_item3, R.drawable.cate4_item4,
             R.drawable.cate4_item5, R.drawable.cate4_item6, R.drawable.cate4_item7, R.drawable.cate4_item8},
            {R.drawable.cate5_item1, R.drawable.cate5_item2, R.drawable.cate5_item3, R.drawable.cate5_item4,
             R.drawable.cate5_item5, R.drawable.cate5_item6, R.drawable.cate5_item7, R.drawable.cate5_item8},
            {R.drawable.cate6_item1, R.drawable.cate6_item2, R.drawable.cate6_item3, R.drawable.cate6_item4,
             R.drawable.cate6_item5, R.drawable.cate6_item6, R.drawable.cate6_item7, R.drawable.cate6_item8},
            {R.drawable.cate7_item1, R.drawable.cate7_item2, R.drawable.cate7_item3, R.drawable.cate7_item4,
             R.drawable.cate7_item5, R.drawable.cate7_item6, R.drawable.cate7_item7, R.drawable.cate7_item8}
    };
    private static DecorationData shareData;

    /**
     * -1 means no item is selected; ids set here are stage view ids.
     */
    private int currentDecorateItemID = -1;
    /**
     * -1 means nothing is picked; a pick is a drawable id, and DecorateItemView treats any value
     * above 0 as waiting to be placed.
     */
    private int currentAddItemID = -1;
    // Outside 1 to 8 until the first category is set, so no footer thumb is reset to "up".
    private int currentCateID = 0;

    /**
     * Made on first use and never replaced, so the state lasts across activities until the process
     * ends.
     */
    public static DecorationData getShareData() {
        if (shareData == null) {
            shareData = new DecorationData();
        }
        return shareData;
    }

    /** Clears the selection and the pending pick; the category stays. */
    public void init() {
        currentDecorateItemID = -1;
        currentAddItemID = -1;
    }

    public int getCurrentDecorateItemID() {
        return currentDecorateItemID;
    }

    public void setCurrentDecorateItemID(int id) {
        currentDecorateItemID = id;
    }

    public int getCurrentAddItemID() {
        return currentAddItemID;
    }

    public void setCurrentAddItemID(int id) {
        currentAddItemID = id;
    }

    public int getCurrentCateID() {
        return currentCateID;
    }

    public void setCurrentCateID(int id) {
        currentCateID = id;
    }

    /** The drawable ids of the current category's items. */
    public ArrayList<Integer> getCurrentCategory() {
        // A fresh copy on each call, so callers may change it without touching CATEGORIES.
        ArrayList<Integer> items = new ArrayList<Integer>();
        // Category ids start at 1: id 3 reads CATEGORIES[2]. The starting 0 throws
        // ArrayIndexOutOfBoundsException, so a category must be set before the first call.
        for (int item : CATEGORIES[currentCateID - 1]) {
            items.add(item);
        }
        return items;
    }
}
