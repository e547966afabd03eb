/*
 * Shows a mixed list of home-screen rows in a RecyclerView, where each row is a HomeRowType object
 * that fills its own holder. getItemViewType maps each row's class to a view type code,
 * ViewHolderFactory turns that code into a holder, and binding is handed back to the row itself.
 * The click callback is passed into each holder when it is made, so it should be set before the
 * list first lays out.
 */
package com.music.player.hexati.freemusic.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.music.player.hexati.freemusic.model.Genre;
import com.music.player.hexati.freemusic.model.HeaderText;
import com.music.player.hexati.freemusic.model.HomeRowType;
import com.music.player.hexati.freemusic.model.RecommendedPlaylist;
import com.music.player.hexati.freemusic.model.ViewHolderFactory;

import java.util.ArrayList;

public class HomeItemsAdapter extends RecyclerView.Adapter
{

    private final ArrayList<HomeRowType> dataSet;
    /**
     * Handed to ViewHolderFactory at creation time, so a later setClickCallback reaches only
     * holders created after that call.
     */
    private ClickCallback clickCallback;

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    private static final String TAG = "HomeItemsAdapter";
    private Context context;

    public HomeItemsAdapter(ArrayList<HomeRowType> dataSet, Context context) {
        this.dataSet = dataSet;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolderFactory.create(parent, viewType, clickCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row at this position fills the holder itself, and the holder is of the kind built
        // for that row's view type, which getItemViewType and ViewHolderFactory keep in step.
        dataSet.get(position).onBindViewHolder(holder);
    }

    @Override
    public int getItemViewType(int position){
        // These view type codes are what ViewHolderFactory.create receives. Any other row type
        // gives -1.
        if(dataSet.get(position) instanceof Genre)
            return HomeRowType.GENRE_ROW_TYPE;
        if(dataSet.get(position) instanceof HeaderText)
            return HomeRowType.TEXT_HEADER_ROW_TYPE;
        if(dataSet.get(position) instanceof RecommendedPlaylist)
            return HomeRowType.RECCOMENDED_ROW_TYPE;
        return -1;
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public interface ClickCallback {
        void itemClick(View v, int position);
    }

}
