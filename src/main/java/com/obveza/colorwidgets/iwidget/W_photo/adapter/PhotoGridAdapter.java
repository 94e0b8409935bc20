/*
 * Shows a three-column grid of image paths and keeps its own list of checked paths. The displayed
 * list belongs to the caller and can be refilled between binds, while the checked list stays the
 * same. A check therefore survives a change of list and shows again wherever its path reappears.
 * Tapping a cell toggles its path and reports the new count through PhotoPickListener.
 */
package com.obveza.colorwidgets.iwidget.W_photo.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obveza.colorwidgets.iwidget.R;

import java.util.ArrayList;
import java.util.Arrays;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoGridHolder> {

    /**
     * This list is owned by the caller and is read live at each bind and tap.
     */
    private final ArrayList<String> allPaths;
    private final ArrayList<String> chosenPaths;
    private final PhotoPickListener listener;

    public PhotoGridAdapter(ArrayList<String> allPaths, PhotoPickListener listener) {
        this.allPaths = allPaths;
        this.chosenPaths = new ArrayList<>();
        this.listener = listener;
    }

    public PhotoGridAdapter(ArrayList<String> allPaths, String[] chosenPaths, PhotoPickListener listener) {
        this.allPaths = allPaths;
        // The array is copied into a new list, so taps change only this adapter's list.
        this.chosenPaths = new ArrayList<>(Arrays.asList(chosenPaths));
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return allPaths.size();
    }

    @NonNull
    @Override
    public PhotoGridHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_photo_show, parent, false);
        return new PhotoGridHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoGridHolder holder, int position) {
        String path = allPaths.get(position);
        Glide.with(holder.image.getContext())
                .load(path).into(holder.image);
        // A path counts as checked when an equal string is in chosenPaths; the check mark is set
        // either way because holders are reused.
        for (String selectedPath : chosenPaths) {
            if (selectedPath.equals(path)) {
                holder.check.setVisibility(View.VISIBLE);
                return;
            }
        }

        holder.check.setVisibility(View.GONE);
    }

    class PhotoGridHolder extends RecyclerView.ViewHolder {
        ImageView image, check;

        public PhotoGridHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.im_item_photo);
            int number_columns = 3;
            Resources res = itemView.getContext().getResources();
            // The screen width, less four gaps of _1dp, is split over three columns; at 1080 px
            // wide, with _1dp as 3 px, that gives (1080 - 12) / 3 = 356 px per square cell.
            int cellSize = (int) ((res.getDisplayMetrics().widthPixels
                    - (res.getDimension(R.dimen._1dp) * (number_columns + 1))) / (float) number_columns);

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(cellSize, cellSize);
            image.setLayoutParams(rlp);

            check = itemView.findViewById(R.id.im_item_choose);
            image.setOnClickListener(v -> {
                for (String selectedPath : chosenPaths) {
                    // A path that is already checked is removed, and the loop returns at once, so
                    // the list is not walked after it changes.
                    if (selectedPath.equals(allPaths.get(getAdapterPosition()))) {
                        check.setVisibility(View.GONE);
                        chosenPaths.remove(selectedPath);
                        listener.onPick(chosenPaths.size());

                        return;
                    }
                }

                check.setVisibility(View.VISIBLE);
                // New paths go to the end, so chosenPaths keeps tap order and taps never add a
                // duplicate.
                chosenPaths.add(allPaths.get(getAdapterPosition()));
                listener.onPick(chosenPaths.size());
            });
        }
    }

    public ArrayList<String> getChosenPaths() {
        // This returns the live list, not a copy.
        return chosenPaths;
    }

    public interface PhotoPickListener {
        void onPick(int total_choosed);
    }
}
