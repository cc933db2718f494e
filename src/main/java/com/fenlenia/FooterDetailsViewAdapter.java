/*
 * Feeds the footer's detail row one square ImageView per drawable id in the shared
 * DecorationData's current category, with each picture taken unmirrored from the shared
 * BitmapCache. The adapter keeps no list of its own, so each call reads the category afresh. A
 * current category from 1 to 7 must be set before the row asks for views, since the lookup indexes
 * the category table with the id minus one.
 */
package com.fenlenia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlenia.data.BitmapCache;
import com.fenlenia.data.DecorationData;

/** The current category's items as square pictures for the footer's detail row. */
public class FooterDetailsViewAdapter extends BaseAdapter {
    private final Context context;
    private final int size;

    public FooterDetailsViewAdapter(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    @Override
    public int getCount() {
        return DecorationData.getShareData().getCurrentCategory().size();
    }

    @Override
    public Object getItem(int position) {
        return DecorationData.getShareData().getCurrentCategory().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on every call and convertView is never reused, so each child's size
        // comes only from the size given at construction.
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // The item is a boxed drawable id, so the cast unboxes it for loadBitmap.
        BitmapCache.getSharedBitmapCache(context).loadBitmap((Integer) getItem(position), view, false);
        return view;
    }
}
