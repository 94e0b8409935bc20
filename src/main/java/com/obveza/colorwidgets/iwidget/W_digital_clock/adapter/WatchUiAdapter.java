/*
 * Adapts a horizontal list of watch-face layouts in which every row inflates its own layout, taken
 * from the host's UiListener for that position. The adapter tracks one selected position and shows
 * a check icon on that row. Clicks report the position back through the listener.
 */
package com.obveza.colorwidgets.iwidget.W_digital_clock.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;

public class WatchUiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private UiListener listener;
    /**
     * A value of -1 leaves every check icon hidden until the host or a click sets a position.
     */
    private int selectedIndex = -1;

    public WatchUiAdapter(UiListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return listener.getCount();
    }

    // Each position has its own layout, so the position is used as the view type.
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Here viewType equals position, so position 2 inflates getLayoutId(2). Every such layout
        // must contain img_watch_ui_choice.
        return new UiViewHolder(LayoutInflater.from(parent.getContext()).inflate(listener.getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((UiViewHolder) holder).bind(position);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }


    public interface UiListener {
        int getCount();

        int getLayoutId(int position);

        void onSelect(int position);
    }

    class UiViewHolder extends RecyclerView.ViewHolder {

        ImageView checkIcon;

        public UiViewHolder(View view) {
            super(view);
            checkIcon = view.findViewById(R.id.img_watch_ui_choice);
            view.setOnClickListener(v -> {
                // Follows the same pattern as the color list: store the position, notify the host,
                // then rebind all rows to move the check icon.
                selectedIndex = getAdapterPosition();
                listener.onSelect(selectedIndex);
                notifyDataSetChanged();
            });
        }

        private void bind(int position) {
            if (position == selectedIndex)
                checkIcon.setVisibility(View.VISIBLE);
            else
                checkIcon.setVisibility(View.GONE);
        }
    }
}
