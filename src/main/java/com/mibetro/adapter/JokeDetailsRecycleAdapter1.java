/*
 * Builds RecyclerView rows for JokeItem entries, using each item's type_id as the view type. Types
 * 1, 2 and 3 get a text, image or video holder. Type 1 inflates the text item layout and types 2
 * and 3 share the image item layout. Binding switches on the same type to cast the holder back to
 * its class.
 */
package com.mibetro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.R;
import com.mibetro.model.JokeItem;

import java.util.List;

/**
 * 段子列表适配器
 */
public class JokeDetailsRecycleAdapter1 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The list is read directly for both the count and the per-position view type.
     */
    private List<JokeItem> items;

    public JokeDetailsRecycleAdapter1(Context context, List<JokeItem> items) {
        this.context = context;
        this.items = items;
    }
    /**
     * type_id is returned unchanged, so the case values 1 to 3 below must match what the model
     * stores.
     */
    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType_id();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType) {
            case 1:

                // attachToRoot is false so the parent's layout params apply while RecyclerView
                // itself adds the view.
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_joke_text_item, parent, false);
                holder = new TextHolder(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_joke_image_item, parent, false);
                holder = new ImageHolder(view);
                break;
            // Type 3 reuses the image item layout; only the holder class differs.
            case 3:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_joke_image_item, parent, false);
                holder = new VideoHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The switch repeats the one in onCreateViewHolder so each cast matches the holder class
        // that this position's type was created with.
        switch (getItemViewType(position)) {
            case 1:
                TextHolder textHolder = (TextHolder) holder;
                break;
            case 2:
                ImageHolder imageHolder = (ImageHolder) holder;
                break;
            case 3:
                VideoHolder videoHolder = (VideoHolder) holder;
                break;
        }

    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Each holder only wraps the item view and adds no fields.
     */
    public class TextHolder extends RecyclerView.ViewHolder {

        public TextHolder(View itemView) {
            super(itemView);
        }
    }

    public class ImageHolder extends RecyclerView.ViewHolder {

        public ImageHolder(View itemView) {
            super(itemView);
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {

        public VideoHolder(View itemView) {
            super(itemView);
        }
    }
}
