/*
 * Shows three fixed preview slots, one per position, each with its own view type and a holder that
 * sizes its image from the screen width. setBitmap stores a rendered bitmap for one slot and
 * refreshes the list. Until a slot has a bitmap, it shows a built-in drawable instead. A tap on
 * any image reports the holder's adapter position to the listener.
 */
package com.obveza.colorwidgets.iwidget.W_clock.adapter;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final OnPreviewClickListener listener;
    private Bitmap secondBitmap;
    private Bitmap firstBitmap;
    private Bitmap thirdBitmap;

    public PreviewAdapter(OnPreviewClickListener listener) {
        this.listener = listener;
    }

    public interface OnPreviewClickListener {
        void onItemClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);

        // getItemViewType returns the position, so viewType is 0, 1 or 2 here, and any value other
        // than 0 or 1 gets the wide holder; all three inflate the same item_preview layout.
        if (viewType == 0) {
            return new DayPreviewHolder(view);
        } else if (viewType == 1) {
            return new NightPreviewHolder(view);
        } else {
            return new WidePreviewHolder(view);
        }
    }

    /**
     * Slot numbers are one-based: 1 fills the item at position 0, 2 fills position 1, and any
     * other value, including 0 or 3, fills position 2.
     */
    public void setBitmap(Bitmap bitmap, int position) {
        if (position == 1) {
            firstBitmap = bitmap;
        } else  if (position == 2){
            secondBitmap = bitmap;
        } else {
            thirdBitmap = bitmap;
        }
        // notifyDataSetChanged rebinds all three items, even though only one bitmap changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getItemViewType() is called on the holder and its result is compared against the view
        // types; the casts below rely on it matching the type used in onCreateViewHolder.
        if (holder.getItemViewType() == 0) {
            DayPreviewHolder dayPreviewHolder = (DayPreviewHolder) holder;
            if (firstBitmap == null) {
                dayPreviewHolder.previewView.setImageResource(R.drawable.im_clock_mark3);
            } else {
                dayPreviewHolder.previewView.setImageBitmap(firstBitmap);
            }
        } else if (holder.getItemViewType() == 1){
            NightPreviewHolder nightPreviewHolder = (NightPreviewHolder) holder;
            if (secondBitmap == null) {
                nightPreviewHolder.previewView.setImageResource(R.drawable.im_clock_mark3);
            } else {
                nightPreviewHolder.previewView.setImageBitmap(secondBitmap);
            }
        } else {
            WidePreviewHolder widePreviewHolder = (WidePreviewHolder) holder;
            if (thirdBitmap == null) {
                widePreviewHolder.previewView.setImageResource(R.drawable.im_clock_mark2);
            } else {
                widePreviewHolder.previewView.setImageBitmap(thirdBitmap);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The fixed count of three matches the three view types and the three bitmap fields.
        return 3;
    }

    // Each position has its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class DayPreviewHolder extends RecyclerView.ViewHolder {
        ImageView previewView;

        public DayPreviewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.im_preview);
            DisplayMetrics displayMetrics = itemView.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int margin = (int) itemView.getResources().getDimension(R.dimen._15dp);

            // Example: a 1080-pixel-wide screen gives a 432-pixel square, a left margin of 324 and
            // a right margin of 324 minus the 15dp dimension.
            int imageSize = width * 4 / 10;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // setMargins takes left, top, right, bottom, so only the horizontal margins are set.
            params.setMargins(width * 3 / 10, 0, width * 3 / 10 - margin, 0);

            previewView.setLayoutParams(params);
            previewView.setOnClickListener(v -> {
                if (listener != null) {
                    // getAdapterPosition() on the holder supplies the position passed to the
                    // listener; a null listener makes taps do nothing.
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    class NightPreviewHolder extends RecyclerView.ViewHolder {
        ImageView previewView;

        public NightPreviewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.im_preview);
            DisplayMetrics displayMetrics = itemView.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;

            // Same square size as the day holder, but no margins are set, so the image sits at the
            // start of its row.
            int imageSize = width * 4 / 10;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageSize, imageSize);
            params.addRule(RelativeLayout.CENTER_VERTICAL);

            previewView.setLayoutParams(params);
            previewView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }

    class WidePreviewHolder extends RecyclerView.ViewHolder {
        ImageView previewView;

        public WidePreviewHolder(View itemView) {
            super(itemView);
            previewView = itemView.findViewById(R.id.im_preview);
            DisplayMetrics displayMetrics = itemView.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int margin = (int) itemView.getResources().getDimension(R.dimen._15dp);

            int imageWidth = width * 8 / 10;
            // 377/800 keeps the ratio of the 800 by 377 bitmap drawn by renderCityList; with a
            // 1080-pixel screen, the width is 864 and the height is 864 * 377 / 800 = 407 after
            // integer division.
            int imageHeight = imageWidth * 377/800;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // The left and right margins are equal, each 30% of the screen width minus the 15dp
            // dimension.
            params.setMargins(width * 3 / 10 - margin, 0, width * 3 / 10 - margin, 0);

            previewView.setLayoutParams(params);
            previewView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
