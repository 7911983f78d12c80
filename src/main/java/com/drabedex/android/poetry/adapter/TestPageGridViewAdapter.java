/*
 * Adapter for one page of up to three songs, each shown as a MyGridViewItem built with a shared
 * bitmap loader and image options. A view is reused only when it is tagged with the same
 * SongEntity instance; otherwise a new item is built, flagged as a favourite when isFav is set.
 * Each new item gets a delete listener that removes its song from this page's list and refreshes
 * the grid.
 */
package com.drabedex.android.poetry.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.drabedex.android.poetry.control.MyGridViewItem;
import com.drabedex.android.poetry.domain.SongEntity;
import com.drabedex.android.poetry.net.AsyncImageBitmapLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class TestPageGridViewAdapter extends BaseAdapter {

    public final int SIZE = 3;
    MyGridViewItem myViewItem;
    List<SongEntity> list = new ArrayList<SongEntity>();
    private AsyncImageBitmapLoader asyncImageLoader;
    private Context mContext;
    private boolean isFav = false;
    private Activity activity;
    DisplayImageOptions options;

    public TestPageGridViewAdapter(Context mContext, List<SongEntity> listData, int index,
                                   GridView gridView, boolean isFav, Activity activity, DisplayImageOptions options) {
        this.mContext = mContext;
        this.isFav = isFav;
        this.activity = activity;
        this.options = options;
        asyncImageLoader = new AsyncImageBitmapLoader();
        // Copies only this page's slice: with SIZE 3 and index 1, items 3 to 5 are taken, fewer if
        // listData ends sooner.
        for (int i = index * SIZE; i < listData.size() && i < index * SIZE + SIZE; i++) {
            list.add(listData.get(i));
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Affects only items built after the call; views already created keep the flag they were built
     * with.
     */
    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SongEntity tempEntity = list.get(position);
        // A recycled convertView is reused only for the song it was built for.
        if (convertView == null || convertView.getTag() != tempEntity) {
            System.out.println("-----------------------------" + tempEntity.getSongName());
            // The tag check compares references, so an entity that is equal but a different object
            // still gets a new item.
            if (isFav) {
                // myViewItem is overwritten on each build, so it refers only to the most recently
                // created item.
                myViewItem = new MyGridViewItem(mContext, tempEntity, asyncImageLoader, true, activity, options);
                myViewItem.setFave(isFav);
            } else {
                myViewItem = new MyGridViewItem(mContext, tempEntity, asyncImageLoader, false, activity, options);
            }
            convertView = myViewItem;
            // Tagging with the entity is what the reuse check above compares against.
            myViewItem.setTag(tempEntity);
            myViewItem.setDelItemListener(new MyGridViewItem.DelItemListeners() {

                @Override
                public void delItem(SongEntity localEntity, boolean isOK) {
                    if (isOK) {
                        // Removes the song only from this adapter's own copy, not from the
                        // listData passed to the constructor; when isOK is false nothing changes.
                        list.remove(localEntity);
                        TestPageGridViewAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
        return convertView;
    }


}
