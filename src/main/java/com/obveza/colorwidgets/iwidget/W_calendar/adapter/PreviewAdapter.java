/*
 * Feeds a three-page preview carousel with one view type per position, so positions 0, 1 and 2
 * each get their own holder class and bitmap slot (top, middle, bottom). Callers fill the slots
 * with setWeather or setCalendar. onBindViewHolder shows each slot's bitmap, or a placeholder
 * drawable when the slot is null. Each holder sizes its image from the screen width in pixels when
 * it is created, so previews scale with the device rather than with the parent view.
 */
package com.obveza.colorwidgets.iwidget.W_calendar.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_calendar.model.CalendarEvent;
import com.obveza.colorwidgets.iwidget.W_calendar.render.CalendarImageRenderer;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.W_weather.data.WeatherImages;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import java.util.ArrayList;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rendered images for positions 0, 1 and 2; null means the placeholder is shown.
     */
    private Bitmap topBitmap, bottomBitmap, middleBitmap;


    @Override
    public int getItemCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type ties each page to its holder, so the item count of 3
        // and the branches in onCreateViewHolder and onBindViewHolder must change together.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);
        if (viewType == 0) {
            return new FullPreviewHolder(view);
        } else if (viewType == 1) {
            return new CardPreviewHolder(view);
        }
        // Any type other than 0 or 1, which in practice means position 2, gets the inset layout.
        return new InsetPreviewHolder(view);
    }

    public void setWeather(Context context, WeatherResponse weatherModel) {
        topBitmap = WeatherImages.renderToday(context, weatherModel);
        middleBitmap = WeatherImages.renderHourly(context, weatherModel);
        bottomBitmap = WeatherImages.renderDetailed(context, weatherModel);
        notifyDataSetChanged();
    }

    /**
     * Loads events once and renders all three previews from them; widget may be null. Only a
     * non-null widget triggers notifyDataSetChanged, so after a null call the new bitmaps appear
     * only when rows are next bound.
     */
    public void setCalendar(Context context, WidgetConfig widget) {
        ArrayList<CalendarEvent> events = CalendarImageRenderer.loadEvents(context);
        topBitmap = CalendarImageRenderer.renderTodayWidget(context, events, widget);
        middleBitmap = CalendarImageRenderer.renderMonthWidget(context, events, widget);
        bottomBitmap = CalendarImageRenderer.renderDateWidget(context, events, widget);
        if (widget != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            FullPreviewHolder fullPreviewHolder = (FullPreviewHolder) holder;
            if (topBitmap != null) {
                fullPreviewHolder.image.setImageBitmap(topBitmap);
            } else {
                // Positions 0 and 2 share this placeholder, while position 1 uses a different one.
                fullPreviewHolder.image.setImageResource(R.drawable.im_photo_mark3);
            }

        } else if (holder.getItemViewType() == 1) {
            CardPreviewHolder cardPreviewHolder = (CardPreviewHolder) holder;
            if (middleBitmap != null) {
                cardPreviewHolder.image.setImageBitmap(middleBitmap);
            } else {
                cardPreviewHolder.image.setImageResource(R.drawable.im_photo_mark2);
            }

        } else {
            InsetPreviewHolder insetPreviewHolder = (InsetPreviewHolder) holder;
            if (bottomBitmap != null) {
                insetPreviewHolder.image.setImageBitmap(bottomBitmap);
            } else {
                insetPreviewHolder.image.setImageResource(R.drawable.im_photo_mark3);
            }
        }
    }

    class FullPreviewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public FullPreviewHolder(View v) {
            super(v);
            // getDimension returns pixels as a float, and the cast truncates. On a 1080 px wide
            // screen with a 40 px margin, the container becomes 1000 px, the square image 432 px,
            // and its left margin (1080 - 432) / 2 = 324 px.
            int margin = (int) v.getResources().getDimension(R.dimen._15dp);
            int width = v.getResources().getDisplayMetrics().widthPixels;
            View rl = v.findViewById(R.id.rl);
            ViewGroup.LayoutParams containerParams = rl.getLayoutParams();
            containerParams.width = width - (margin * 2);
            rl.setLayoutParams(containerParams);

            image = v.findViewById(R.id.im_preview);
            int previewSize = (width * 40) / 100;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewSize,
                    previewSize);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins((width - previewSize) / 2, 0, 0, 0);
            image.setLayoutParams(layoutParams);
        }
    }

    class CardPreviewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public CardPreviewHolder(View v) {
            super(v);
            int width = v.getResources().getDisplayMetrics().widthPixels;
            image = v.findViewById(R.id.im_preview);

            // The height keeps a 377:800 ratio to the width. On a 1080 px screen the image is 864
            // px wide and, after integer division, 864 * 377 / 800 = 407 px tall.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((width * 80) / 100,
                    ((width * 80) / 100) * 377 / 800);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            image.setLayoutParams(layoutParams);
        }
    }

    class InsetPreviewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public InsetPreviewHolder(View v) {
            super(v);
            int margin = (int) v.getResources().getDimension(R.dimen._15dp);

            int width = v.getResources().getDisplayMetrics().widthPixels;
            View rl = v.findViewById(R.id.rl);
            ViewGroup.LayoutParams containerParams = rl.getLayoutParams();
            // Only one margin is subtracted here, unlike the full layout. With a 1080 px screen
            // and a 40 px margin, the container is 1040 px, the image is 864 px square, and its
            // left margin is 108 - 40 = 68 px.
            containerParams.width = width - margin;
            rl.setLayoutParams(containerParams);

            image = v.findViewById(R.id.im_preview);
            int previewSize = (width * 80) / 100;

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(previewSize,
                    previewSize);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams.setMargins((width / 10) - margin, 0, 0, 0);
            image.setLayoutParams(layoutParams);
        }
    }
}
