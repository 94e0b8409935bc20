/*
 * Lists albums from a list it shares with its owner, one row per album showing the first photo as
 * a thumbnail, the album name and its photo count. A tap on a row passes the adapter position to
 * ItemClickListener.
 */
package com.obveza.colorwidgets.iwidget.W_photo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_photo.model.PhotoAlbum;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * This is the caller's list itself; the owner adds albums to it and then calls
     * notifyDataSetChanged.
     */
    private final ArrayList<PhotoAlbum> albums;
    private final ItemClickListener listener;

    public AlbumAdapter(ArrayList<PhotoAlbum> albums, ItemClickListener listener) {
        this.albums = albums;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_album, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        PhotoAlbum album = albums.get(position);

        // A null or empty album leaves its row unbound.
        if (album != null && album.getItemPhotoShows().size() > 0) {
            holder.nameText.setText(album.getAlbum());
            // For example, an album of 12 photos reads "12 images".
            holder.countText.setText(album.getItemPhotoShows().size() + " images");

            Glide.with(holder.thumb.getContext())
                    .load(album.getItemPhotoShows().get(0)).into(holder.thumb);
        }
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView thumb;
        TextView nameText, countText;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.im_thumb);
            nameText = itemView.findViewById(R.id.tv_name_album);
            countText = itemView.findViewById(R.id.tv_num_album);

            // getAdapterPosition gives the row's current index in albums, which the listener uses
            // to look the album up.
            itemView.setOnClickListener(view -> listener.onItemClick(getAdapterPosition()));
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
