/*
 * Maps each row view-type constant to its layout and view holder, so the adapter can create
 * holders for the three home row kinds. Every holder forwards clicks to the shared callback with
 * the clicked view and its current adapter position. The two-cover holders listen on each cover
 * image, while the header holder listens on its whole row. The row models later cast these holders
 * back when binding.
 */
package com.music.player.hexati.freemusic.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.player.hexati.freemusic.R;
import com.music.player.hexati.freemusic.adapters.HomeItemsAdapter;

public class ViewHolderFactory {
    public static RecyclerView.ViewHolder create(ViewGroup parent, int viewType, HomeItemsAdapter.ClickCallback callback) {

        // Stays null for an unknown viewType, and that null is returned as is.
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case HomeRowType.GENRE_ROW_TYPE:
                // attachToRoot is false because RecyclerView attaches item views itself; parent
                // only supplies the layout params.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.genre_item, parent, false);
                holder = new GenreViewHolder(view, callback);
                break;
            case HomeRowType.RECCOMENDED_ROW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reccomended_item, parent, false);
                holder = new ReccomendedViewHolder(view, callback);
                break;
            case HomeRowType.TEXT_HEADER_ROW_TYPE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_text_item, parent, false);
                holder = new HeaderTextViewHolder(view, callback);
                break;
        }

        return holder;
    }

    public static class ReccomendedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name1View;
        ImageView cover1View;

        TextView name2View;
        ImageView cover2View;

        private HomeItemsAdapter.ClickCallback clickCallback;

        ReccomendedViewHolder(View CardViewLayout, HomeItemsAdapter.ClickCallback callback) {
            super(CardViewLayout);
            clickCallback = callback;

            // This layout reuses the genre view ids, which lets HomeFragment tell the two covers
            // apart by the same ids for both row kinds.
            name1View = CardViewLayout.findViewById(R.id.genreName1);
            cover1View = CardViewLayout.findViewById(R.id.genreCover1);

            name2View = CardViewLayout.findViewById(R.id.genreName2);
            cover2View = CardViewLayout.findViewById(R.id.genreCover2);

            // Both covers share this listener; onClick receives the tapped ImageView, whose id
            // tells which half was chosen.
            cover1View.setOnClickListener(this);
            cover2View.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION, a negative value, while the item is removed
            // or awaiting layout, so such clicks are dropped instead of indexing the data set.
            if (getAdapterPosition() >= 0) {
                if (clickCallback != null) {
                    clickCallback.itemClick(view, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Same structure and view ids as ReccomendedViewHolder, kept as its own type so each row model
     * can cast to its own holder.
     */
    public static class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView name1View;
        ImageView cover1View;

        TextView name2View;
        ImageView cover2View;

        private HomeItemsAdapter.ClickCallback clickCallback;

        GenreViewHolder(View CardViewLayout, HomeItemsAdapter.ClickCallback callback) {
            super(CardViewLayout);
            clickCallback = callback;

            name1View = CardViewLayout.findViewById(R.id.genreName1);
            cover1View = CardViewLayout.findViewById(R.id.genreCover1);

            name2View = CardViewLayout.findViewById(R.id.genreName2);
            cover2View = CardViewLayout.findViewById(R.id.genreCover2);

            cover1View.setOnClickListener(this);
            cover2View.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() >= 0) {
                if (clickCallback != null) {
                    clickCallback.itemClick(view, getAdapterPosition());
                }
            }
        }
    }

    public static class HeaderTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView headerText;

        private HomeItemsAdapter.ClickCallback clickCallback;

        HeaderTextViewHolder(View CardViewLayout, HomeItemsAdapter.ClickCallback callback) {
            super(CardViewLayout);
            clickCallback = callback;
            headerText = CardViewLayout.findViewById(R.id.header_text);


            // The listener sits on the whole row, so the callback gets the row view; HomeFragment
            // then ignores header positions.
            CardViewLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() >= 0) {
                if (clickCallback != null) {
                    clickCallback.itemClick(view, getAdapterPosition());
                }
            }
        }
    }
}
