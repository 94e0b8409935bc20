/*
 * Adapts a horizontal list of watch colors, showing each color's thumbnail from the app assets and
 * a check mark on the selected row. Count, names and selection handling are delegated to a
 * ColorListener owned by the host, and the adapter itself keeps only the selected position.
 */
package com.obveza.colorwidgets.iwidget.W_digital_clock.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obveza.colorwidgets.iwidget.R;

public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ColorListener listener;
    /**
     * A value of -1 shows no check mark. The host sets the starting value before attaching the
     * adapter.
     */
    private int selectedIndex = -1;

    public ColorAdapter(ColorListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return listener.getCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_watch_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ColorViewHolder) holder).bind(position);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public interface ColorListener {
        int getCount();

        String getName(int position);

        void onSelect(int position);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;
        ImageView thumbnail;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            checkIcon = itemView.findViewById(R.id.img_watch_color_ic_choice);
            thumbnail = itemView.findViewById(R.id.img_watch_color_thumbnail);
            itemView.setOnClickListener(view -> {
                // The selection is updated locally before the host is told, and then every row is
                // rebound so the old check mark hides and the new one shows.
                selectedIndex = getAdapterPosition();
                listener.onSelect(selectedIndex);
                notifyDataSetChanged();
            });
        }

        private void bind(int position) {
            String assetUri = "file:///android_asset/watch/" + listener.getName(position);

            if (position == selectedIndex)
                checkIcon.setVisibility(View.VISIBLE);
            else
                checkIcon.setVisibility(View.GONE);

            Glide.with(thumbnail).load(Uri.parse(assetUri)).into(thumbnail);
        }

    }
}
