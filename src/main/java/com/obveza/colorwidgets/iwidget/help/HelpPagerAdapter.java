/*
 * Supplies the help pager's pages: each page inflates one image layout, and Glide loads the
 * drawable for that position into it. The RecyclerView callbacks delegate to the typed helpers
 * createPageHolder and bindImage.
 */
package com.obveza.colorwidgets.iwidget.help;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obveza.colorwidgets.iwidget.R;

import java.util.List;

/**
 * Declared with the raw adapter type, so onBindViewHolder must cast to HelpPageViewHolder; the
 * cast holds because onCreateViewHolder creates no other holder type.
 */
public class HelpPagerAdapter extends RecyclerView.Adapter {
    private List<Integer> images;

    public static class HelpPageViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public HelpPageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.help_photo);
        }

        public void loadImage(int resId) {
            Glide.with(itemView.getContext())
                    .load(resId)
                    .into(imageView);
        }
    }

    public HelpPagerAdapter(List<Integer> images) {
        // Keeps the caller's list object rather than a copy, and getItemCount reads its current
        // size.
        this.images = images;
    }

    public HelpPageViewHolder createPageHolder(ViewGroup parent, int viewType) {
        return new HelpPageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.help_photo_pager_item, parent, false));
    }

    public void bindImage(HelpPageViewHolder holder, int position) {
        // The position indexes the list directly, so it has to be below getItemCount.
        int resId = images.get(position);
        holder.loadImage(resId);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((HelpPageViewHolder) holder, position);
    }
}
