/*
 * Holds one album name and its ordered list of photo strings, with the SerializedName keys fixing
 * the JSON field names Gson reads and writes.
 */
package com.obveza.colorwidgets.iwidget.W_photo.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PhotoAlbum {
    @SerializedName("album")
    private String album;
    @SerializedName("itemPhotoShows")
    private ArrayList<String> itemPhotoShows;

    /**
     * A new album starts with exactly one photo; the field has no initializer, so the null check
     * always creates the list here.
     */
    public PhotoAlbum(String albumName, String firstPhoto) {
        this.album = albumName;
        if (itemPhotoShows == null) {
            itemPhotoShows = new ArrayList<>();
        }
        itemPhotoShows.add(firstPhoto);
    }

    public ArrayList<String> getItemPhotoShows() {
        return itemPhotoShows;
    }

    /**
     * Appends at the end and keeps duplicates.
     */
    public void addPhoto(String photo) {
        itemPhotoShows.add(photo);
    }

    public String getAlbum() {
        return album;
    }
}
