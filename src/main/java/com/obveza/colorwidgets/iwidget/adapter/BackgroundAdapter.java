/*
 * Offers background choices for one widget: a color-picker button, an add-image button, saved
 * background images, preset gradient schemes and plain colors from a resource array. The
 * constructor fills three lists, allItems, basicItems and items, and only items is shown;
 * showAllItems and showBasicItems copy one of the other two into it. A null entry marks a button
 * slot. bindColor draws position 0 as the picker and a null at position 1 as the add-image button.
 * A tap on the picker opens a color dialog and reports the chosen color as position 0, and any
 * other tap reports its position and item to BackgroundResultListener.
 */
package com.obveza.colorwidgets.iwidget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_color_clock.clockimage.ClockBitmapRenderer;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.ColorStyle;
import com.obveza.colorwidgets.iwidget.model.ItemStyle;

import java.io.File;
import java.util.ArrayList;

public class BackgroundAdapter extends RecyclerView.Adapter {
    /**
     * Full set: picker slot, add-image slot, saved images, presets, then resource colors. The
     * saved images and presets are the same objects that items holds.
     */
    private final ArrayList<ItemStyle> allItems;
    /**
     * Picker slot followed by the resource colors only.
     */
    private final ArrayList<ItemStyle> basicItems;
    /**
     * The list on screen. When isFull is false it starts with the picker slot, then the same
     * images, presets and colors as allItems but with no add-image slot; when isFull is true it
     * holds only the resource colors.
     */
    private final ArrayList<ItemStyle> items;

    private final BackgroundResultListener listener;

    public BackgroundAdapter(Context context, int idWidget, boolean isFull, BackgroundResultListener listener) {
        this.listener = listener;
        allItems = new ArrayList<>();
        basicItems = new ArrayList<>();
        items = new ArrayList<>();

        allItems.add(null); // color picker
        allItems.add(null); // add image
        basicItems.add(null); // color picker

        // With isFull true this whole block is skipped, so items gets no picker slot and neither
        // list gets images or presets.
        if (!isFull) {
            items.add(null);
            String path = WidgetUtils.getAppDataDirectory(context) + "/" + context.getString(R.string.bg_color);
            File backgroundWidgetDirectory = new File(path);
            if (!backgroundWidgetDirectory.exists()) {
                backgroundWidgetDirectory.mkdirs();
            } else {
                File[] files = backgroundWidgetDirectory.listFiles();
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        // Only files whose name contains the bg_color string followed by this
                        // widget's id are listed; with idWidget 12, the name must contain that
                        // string plus "12".
                        if (file.getName().contains(context.getString(R.string.bg_color) + idWidget)) {
                            ItemStyle styleItem = new ItemStyle(null, file.getPath());
                            allItems.add(styleItem);
                            items.add(styleItem);
                        }
                    }
                }
            }
            // Add Default color
            for (ColorStyle colorDefault : ClockBitmapRenderer.createColorSchemes()) {
                ItemStyle styleItem = new ItemStyle(colorDefault, null);
                allItems.add(styleItem);
                items.add(styleItem);
            }
        }

        int[] colors = context.getResources().getIntArray(R.array.colorNumberList);
        for (int color : colors) {
            // Each list gets its own ItemStyle instance for the same color, unlike the shared
            // images and presets above.
            allItems.add(new ItemStyle(new ColorStyle(color), null));
            basicItems.add(new ItemStyle(new ColorStyle(color), null));
            items.add(new ItemStyle(new ColorStyle(color), null));
        }
    }

    @Override
    public int getItemCount() {
        // Counts whichever list was last copied into items.
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createColorViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindColor(((ColorViewHolder) viewHolder), position);
    }

    public void bindColor(ColorViewHolder viewHolder, int position) {
        // Đầu tiên là nút color picker
        if (position == 0) {
            // Position 0 always draws as the picker button, whatever item sits there; the
            // transparent background clears a color left by a recycled row.
            viewHolder.colorView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.colorView.setImageResource(R.drawable.ic_color);
        } else {
            //  null  la cho them anh
            if (position == 1 && items.get(position) == null) {
                // Only a null at position 1 draws as the add-image button, which happens once
                // allItems has been copied into items.
                viewHolder.colorView.setBackgroundColor(Color.TRANSPARENT);
                viewHolder.colorView.setImageResource(R.drawable.ic_add_avatar);
            } else {
                ItemStyle item = items.get(position);
                // A saved image is loaded through Glide over a transparent background, so no
                // earlier solid color shows behind it.
                if (item.getImage() != null) {
                    viewHolder.colorView.setBackgroundColor(Color.TRANSPARENT);
                    Glide.with(viewHolder.colorView.getContext()).load(item.getImage()).into(viewHolder.colorView);
                } else {
                    ColorStyle colorDefault = item.getColorDefault();
                    // When both center and end are -1 the style is a single color: the image is
                    // cleared with resource 0 and the color is painted as the background.
                    // Otherwise a gradient drawable is built from start, center and end.
                    if (colorDefault.colorCenter == -1 && colorDefault.colorEnd == -1) {
                        viewHolder.colorView.setImageResource(0);
                        viewHolder.colorView.setBackgroundColor(colorDefault.colorStart);
                    } else {
                        viewHolder.colorView.setBackgroundColor(Color.TRANSPARENT);
                        viewHolder.colorView.setImageDrawable(WidgetUtils.createGradientDrawable(colorDefault.colorStart, colorDefault.colorCenter, colorDefault.colorEnd));
                    }
                }


            }
        }

    }

    public void addBackground(String imagePath) {
        ItemStyle item = new ItemStyle(null, imagePath);
        // Index 2 places a new image just after the picker and add-image slots in allItems, and
        // the same index is used in items, whichever list it currently mirrors.
        items.add(2, item);
        allItems.add(2, item);
        notifyDataSetChanged();
    }

    public ColorViewHolder createColorViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_color, viewGroup, false);
        return new ColorViewHolder(view);
    }

    public void showAllItems() {
        // The lists are told apart by size alone, so the copy and full rebind happen only when the
        // sizes differ.
        if (items.size() != allItems.size()) {
            items.clear();
            items.addAll(allItems);
            notifyDataSetChanged();
        }
    }

    public void showBasicItems() {
        // Uses the same size test as showAllItems, here returning to the picker plus the plain
        // colors.
        if (items.size() != basicItems.size()) {
            items.clear();
            items.addAll(basicItems);
            notifyDataSetChanged();
        }
    }

    public interface BackgroundResultListener {
        /**
         * position is the tapped row, or 0 for a color picked in the dialog; item is null when the
         * tapped slot holds null.
         */
        void onBackgroundResult(int position, ItemStyle item);
    }


    class ColorViewHolder extends RecyclerView.ViewHolder {
        private final ImageView colorView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            int padding = (int) itemView.getResources().getDimension(R.dimen.pa_rv);
            // Five squares per row: at 1080 px wide and 8 px padding, 1080/5 - 2*8 = 200 px.
            int width = itemView.getResources().getDisplayMetrics().widthPixels / 5 - padding * 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.setMargins(padding, padding, padding, padding);
            itemView.findViewById(R.id.cv).setLayoutParams(layoutParams);
            colorView = itemView.findViewById(R.id.v_color);
            colorView.setOnClickListener(view -> {
                int pos = getAdapterPosition();
                if (pos == 0) {
                    // The dialog is built anew on each tap. Only its OK button reports, and a
                    // transparent pick is dropped.
                    ColorPickerDialogBuilder.with(colorView.getContext())
                            .setTitle(colorView.getContext().getString(R.string.choose_color))
                            .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                            .density(12)
                            .setOnColorSelectedListener(selectedColor -> {

                            })
                            .setPositiveButton("ok", (dialog, selectedColor, allColors) -> {
                                if (selectedColor != Color.TRANSPARENT) {
                                    listener.onBackgroundResult(0, new ItemStyle(new ColorStyle(selectedColor), null));
                                }
                            })
                            .setNegativeButton("cancel", (dialog, which) -> {
                            }).build()
                            .show();
                } else {
                    // pos comes from getAdapterPosition at tap time, so it indexes the current
                    // items after a list switch.
                    listener.onBackgroundResult(pos, items.get(pos));
                }
            });
        }
    }
}
