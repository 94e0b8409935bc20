/*
 * Shows a grid of icon sets, each drawn as one preview image, and passes the tapped set's paths to
 * IconResultListener. The list starts empty, and the constructor gives IconLoader a callback that
 * appends the sets and refreshes the grid. Rows reuse the color item layout, restyled as gray
 * cards placed six to a row.
 */
package com.obveza.colorwidgets.iwidget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.icon.IconLoader;
import com.obveza.colorwidgets.iwidget.icon.model.IconPath;
import com.obveza.colorwidgets.iwidget.icon.model.IconSet;
import com.obveza.colorwidgets.iwidget.location.DrawableFactory;

import java.nio.BufferOverflowException;
import java.util.ArrayList;

public class IconAdapter extends RecyclerView.Adapter {
    private final ArrayList<IconSet> icons = new ArrayList<>();
    private final IconResultListener listener;

    public IconAdapter(Context context, IconResultListener listener) {
        this.listener = listener;
        // Rows appear only after this callback runs; until then getItemCount is 0. Each call
        // appends, so sets delivered twice would show twice.
        IconLoader.loadIcons(context, iconSets -> {
            icons.addAll(iconSets);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createIconViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindIcon(((IconViewHolder) viewHolder), position);
    }

    public void bindIcon(IconViewHolder viewHolder, int position) {
            try {
                // Draws the icon set at 150 px. If a BufferOverflowException occurs, the cell is
                // left empty rather than showing a recycled row's icon.
                viewHolder.iconImage.setImageDrawable(DrawableFactory.createIconDrawable(viewHolder.iconImage.getContext(), icons.get(position), 150));
            }catch (BufferOverflowException e){
                viewHolder.iconImage.setImageDrawable(null);
            }

    }

    public IconViewHolder createIconViewHolder(ViewGroup viewGroup, int viewType) {
        // Reuses the item_color layout; the holder restyles its card and image for icons.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_color, viewGroup, false);
        return new IconViewHolder(view);
    }

    public interface IconResultListener {
        void onResultIcon(ArrayList<IconPath> iconPaths);
    }


    class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;

        public IconViewHolder(View itemView) {
            super(itemView);
            int padding = (int) itemView.getResources().getDimension(R.dimen.pa_rv_icon);
            // Six cells per row: at 1080 px wide and 6 px padding, 1080/6 - 12 = 168 px square,
            // plus 12 px of margin, fills 180 px each.
            int width = itemView.getResources().getDisplayMetrics().widthPixels / 6 - padding * 2;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width);
            layoutParams.setMargins(padding, padding, padding, padding);
            CardView cardView = itemView.findViewById(R.id.cv);
            cardView.setLayoutParams(layoutParams);
            cardView.setCardBackgroundColor(android.graphics.Color.parseColor("#757575"));
            iconImage = itemView.findViewById(R.id.v_color);
            // Inner padding of twice the margin keeps the icon inset within the gray card.
            iconImage.setPadding(padding * 2, padding * 2, padding * 2, padding * 2);
            // Sends the IconPath list of the set in the tapped row, looked up by its position at
            // tap time.
            iconImage.setOnClickListener(view -> listener.onResultIcon(icons.get(getAdapterPosition()).paths));


        }
    }

}
