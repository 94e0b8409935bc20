package com.obveza.colorwidgets.iwidget.W_daycounter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_daycounter.render.DayCounterRenderer;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

public class StyleAdapter extends RecyclerView.Adapter<StyleAdapter.StyleViewHolder> {
    private final OnStyleClickListener listener;
    private final WidgetConfig config;

    public interface OnStyleClickListener {
        void onStyleClick(int style);
    }

    public StyleAdapter(WidgetConfig widgetConfig, OnStyleClickListener onStyleClickListener) {
        this.listener = onStyleClickListener;
        this.config = widgetConfig;
    }

    
    /**
     * Sizes each preview to the screen width so the grid fills the row; the height comes from
     * config size, not from the style shown.
     */
    class StyleViewHolder extends RecyclerView.ViewHolder {
        ImageView styleImage;

        public StyleViewHolder(View view) {
            super(view);
            this.styleImage = view.findViewById(R.id.im_clock_style);
            int elementWidth = (int) view.getResources().getDimension(R.dimen._5sdp);
            // Size 2 previews keep the 800x377 aspect ratio in two columns, others are square in three columns
            int heightItem = StyleAdapter.this.config.getSize() == 2 ? ((((view.getResources().getDisplayMetrics().widthPixels - (elementWidth * 4)) / 2) * 377) / 800) : (view.getResources().getDisplayMetrics().widthPixels - (elementWidth * 6)) / 3;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightItem);
            layoutParams.setMargins(elementWidth, 0, elementWidth, 0);
            this.styleImage.setLayoutParams(layoutParams);
            // getAdapterPosition() is called on each click, so it gives the holder's current
            // position rather than the one at creation.
            this.styleImage.setOnClickListener(v -> StyleAdapter.this.listener.onStyleClick(getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        // One item per layout case 0 to 3 in renderBitmap; a larger count would render a card
        // with only the background.
        return 4;
    }

    @Override
    public StyleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new StyleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_color_clock_style, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(StyleViewHolder styleViewHolder, int position) {
        // The adapter position is passed as the layout, so position 0 to 3 picks the layout drawn.
        styleViewHolder.styleImage.setImageBitmap(DayCounterRenderer.renderBitmap(styleViewHolder.styleImage.getContext(), this.config.getSize(), position, this.config));
    }
}
