/*
 * Supplies the eight clock style previews for the settings grid. Each is rendered by
 * ClockBitmapRenderer from the shared WidgetConfig at its current size, using the item position as
 * the style number. Tapping a preview reports that position through StyleClickListener. Item
 * heights are fixed when a holder is created, from the screen width and the size, so they fit the
 * two or three column grid.
 */
package com.obveza.colorwidgets.iwidget.W_color_clock.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_color_clock.clockimage.ClockBitmapRenderer;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

public class ColorStyleAdapter extends RecyclerView.Adapter {

    private final StyleClickListener listener;
    /**
     * This is the same object the settings screen edits, so each bind draws whatever colors and
     * fonts it holds at that moment.
     */
    private final WidgetConfig settings;

    public interface StyleClickListener {
        void onStyleClick(int position);
    }

    public ColorStyleAdapter(WidgetConfig settings, StyleClickListener listener) {
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStyleHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StyleViewHolder holder = (StyleViewHolder) viewHolder;
        bindStyle(holder, position);
    }

    public void bindStyle(StyleViewHolder holder, int position) {
        // Renders synchronously on the binding thread every time a row is bound; the position, 0
        // to 7, is the style drawn.
        final Bitmap bitmap = ClockBitmapRenderer.render(holder.styleImage.getContext(), settings.getSize(), position, settings);
        holder.styleImage.setImageBitmap(bitmap);
    }

    public StyleViewHolder createStyleHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_color_clock_style, parent, false);
        return new StyleViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The count is fixed: positions 0 to 7 are the style ids passed to the listener.
        return 8;
    }

    /**
     * It is an inner class so it can read the adapter's settings and listener.
     */
    class StyleViewHolder extends RecyclerView.ViewHolder {

        ImageView styleImage;

        public StyleViewHolder(View view) {
            super(view);
            styleImage = view.findViewById(R.id.im_clock_style);
            // Each item gets this margin on both sides, hence 4 margins across two columns and 6
            // across three.
            int margin = (int) view.getResources().getDimension(R.dimen._5sdp);
            int height;
            // size 2 shows two wide previews per row at an 800x377 ratio
            if (settings.getSize() == 2)
                height = (view.getResources().getDisplayMetrics().widthPixels - 4*margin)
                        /2* 377 / 800;
            else
                height = (view.getResources().getDisplayMetrics().widthPixels - 6*margin)/3;
            // Worked example with width 1080 px and margin 10 px: size 2 gives (1080-40)/2 = 520,
            // then 520*377/800 = 245. Other sizes give (1080-60)/3 = 340. Integer division
            // truncates at each step.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(margin, 0, margin, 0);
            styleImage.setLayoutParams(layoutParams);
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // updated, and that value is passed on unchanged.
            styleImage.setOnClickListener(v -> listener.onStyleClick(getAdapterPosition()));
        }
    }
}
