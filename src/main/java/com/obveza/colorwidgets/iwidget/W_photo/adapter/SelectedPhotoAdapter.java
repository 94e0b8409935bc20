/*
 * Shows the widget's chosen photos from a list it shares with its owner, each with a remove button
 * and a crop button. Their taps go to SelectedPhotoListener with the adapter position. The owner
 * changes the list itself and then calls notifyDataSetChanged.
 */
package com.obveza.colorwidgets.iwidget.W_photo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.obveza.colorwidgets.iwidget.R;

import java.util.ArrayList;

public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.SelectedPhotoHolder> {

    private final ArrayList<String> paths;
    private final SelectedPhotoListener listener;

    public SelectedPhotoAdapter(ArrayList<String> paths, SelectedPhotoListener listener) {
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @NonNull
    @Override
    public SelectedPhotoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_add_photo, parent, false);
        return new SelectedPhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectedPhotoHolder holder, int position) {
        Glide.with(holder.image.getContext())
                .load(paths.get(position)).into(holder.image);
        // A path containing "Cropped Photo" comes from the crop folder, so its crop button is
        // hidden and it cannot be cropped again from here.
        boolean cropped_photo = paths.get(position).contains("Cropped Photo");
        holder.cropButton.setVisibility(cropped_photo? View.GONE: View.VISIBLE);
    }

    class SelectedPhotoHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        View cropButton;

        public SelectedPhotoHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.im_item_photo);
            cropButton = itemView.findViewById(R.id.im_crop);

            itemView.findViewById(R.id.im_remove)
                    .setOnClickListener(v -> listener.onRemove(getAdapterPosition()));
            cropButton.setOnClickListener(v -> listener.onCrop(getAdapterPosition()));

        }
    }

    public interface SelectedPhotoListener {
        void onRemove(int position);

        void onCrop(int position);
    }
}
