package com.fenlenia.sprites;

/** One item on the stage: its top-left there, its picture, whether it is mirrored, its scale. */
public class DecorateItemData {
    /**
     * Gson writes these names as the JSON keys of the saved layouts; renaming a field changes the
     * saved format and breaks reading older saves.
     */
    int x;
    int y;
    int resID;
    boolean flipped;
    float scale;

    public DecorateItemData(int x, int y, int resID, boolean flipped, float scale) {
        this.x = x;
        this.y = y;
        this.resID = resID;
        this.flipped = flipped;
        this.scale = scale;
    }
}
