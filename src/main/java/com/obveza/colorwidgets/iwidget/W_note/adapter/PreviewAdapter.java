/*
 * Shows three fixed preview images of one note widget in a RecyclerView and reports taps on them.
 * Each position is its own view type, so onCreateViewHolder builds a WideHolder, CenterHolder or
 * NarrowHolder for positions 0, 1 and 2. Each holder sizes its image from the screen width once,
 * when it is created. The images come from the three bitmap fields, which loadBitmaps or
 * setBitmaps fill before a full rebind. onBindViewHolder falls back to a drawable for any bitmap
 * still null, and a tap passes the holder's adapter position to the ItemClickListener.
 */
package com.obveza.colorwidgets.iwidget.W_note.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_note.render.NoteImageRenderer;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ItemClickListener itemClickListener;
    /**
     * Bitmaps for positions 0, 1 and 2 in that order; each is null until loadBitmaps or setBitmaps
     * runs, or when null is passed in.
     */
    private Bitmap firstBitmap, secondBitmap, thirdBitmap;

    public PreviewAdapter(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The count is fixed at three to match the three holder types and bitmap fields; any extra
        // position would fall through to NarrowHolder and thirdBitmap.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each item its own view type, so RecyclerView never hands
        // one holder class to another position.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three holders inflate the same item_preview layout and differ only in how they size
        // it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);
        if (viewType == 0) {
            return new WideHolder(v);
        } else if (viewType == 1) {
            return new CenterHolder(v);
        } else {
            return new NarrowHolder(v);
        }
    }

    /**
     * Renders all three images on the calling thread, then rebinds: position 0 gets the 512x512
     * renderSmall image, position 1 the 1087x512 renderWide image and position 2 the 800x800
     * renderSquare image.
     */
    public void loadBitmaps(Context context, WidgetConfig config) {
        this.firstBitmap = NoteImageRenderer.renderSmall(context, config);
        this.secondBitmap = NoteImageRenderer.renderWide(context, config);
        this.thirdBitmap = NoteImageRenderer.renderSquare(context, config);
        notifyDataSetChanged();
    }

    /**
     * Takes ready-made bitmaps for positions 0, 1 and 2; any of them may be null, and that item
     * then shows its fallback drawable.
     */
    public void setBitmaps(Bitmap first, Bitmap second, Bitmap third) {
        this.firstBitmap = first;
        this.secondBitmap = second;
        this.thirdBitmap = third;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch on getItemViewType() assumes it equals the view type chosen in
        // onCreateViewHolder; if it does not, the cast below fails.
        if (holder.getItemViewType() == 0) {
            WideHolder h = (WideHolder) holder;
            // Positions 0 and 2 share the im_clock_mark3 fallback, while position 1 uses
            // im_clock_mark2.
            if (firstBitmap != null) {
                h.preview.setImageBitmap(firstBitmap);
            } else {
                h.preview.setImageResource(R.drawable.im_clock_mark3);
            }
        } else if (holder.getItemViewType() == 1) {
            CenterHolder h = (CenterHolder) holder;
            if (secondBitmap != null) {
                h.preview.setImageBitmap(secondBitmap);
            } else {
                h.preview.setImageResource(R.drawable.im_clock_mark2);
            }
        } else {
            NarrowHolder h = (NarrowHolder) holder;
            if (thirdBitmap != null) {
                h.preview.setImageBitmap(thirdBitmap);
            } else {
                h.preview.setImageResource(R.drawable.im_clock_mark3);
            }
        }
    }

    class WideHolder extends RecyclerView.ViewHolder {
        ImageView preview;

        public WideHolder(View itemView) {
            super(itemView);
            // gap is the _15dp dimension in pixels, truncated to int.
            int gap = (int) itemView.getResources().getDimension(R.dimen._15dp);
            int maxWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            View rl = itemView.findViewById(R.id.rl);
            ViewGroup.LayoutParams params = rl.getLayoutParams();
            // The container is the screen width less one gap on each side.
            params.width = maxWidth - gap * 2;
            rl.setLayoutParams(params);

            preview = itemView.findViewById(R.id.im_preview);
            // The image is a square 40% of the screen width, shifted right by half the leftover
            // width: on a 1080-px screen it is 432 px square with a 324-px left margin.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(maxWidth * 4 / 10, maxWidth * 4 / 10);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.setMargins((maxWidth - maxWidth * 4 / 10) / 2, 0, 0, 0);
            preview.setLayoutParams(p);
            preview.setOnClickListener(v -> {
                // The click reports getAdapterPosition(), not a captured position, so it reflects
                // the holder's state when it is tapped.
                if (itemClickListener != null) itemClickListener.onItemClick(getAdapterPosition());
            });
        }
    }

    class NarrowHolder extends RecyclerView.ViewHolder {
        ImageView preview;

        public NarrowHolder(View itemView) {
            super(itemView);
            int gap = (int) itemView.getResources().getDimension(R.dimen._15dp);
            int maxWidth = itemView.getResources().getDisplayMetrics().widthPixels;

            View rl = itemView.findViewById(R.id.rl);
            ViewGroup.LayoutParams params = rl.getLayoutParams();
            // Unlike WideHolder, the container loses only one gap.
            params.width = maxWidth - gap;
            rl.setLayoutParams(params);

            preview = itemView.findViewById(R.id.im_preview);
            // The image is an 80% square: on a 1080-px screen it is 864 px, with a left margin of
            // 108 px minus the gap, which turns negative if the gap exceeds a tenth of the screen.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(maxWidth * 8 / 10, maxWidth * 8 / 10);
            p.addRule(RelativeLayout.CENTER_VERTICAL);
            p.setMargins(maxWidth / 10 - gap, 0, 0, 0);
            preview.setLayoutParams(p);
            preview.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemClick(getAdapterPosition());
            });
        }
    }

    class CenterHolder extends RecyclerView.ViewHolder {
        ImageView preview;

        public CenterHolder(View itemView) {
            super(itemView);

            int maxWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            preview = itemView.findViewById(R.id.im_preview);
            // Width is 80% of the screen, and height is that width times 377/800, computed left to
            // right in integers: on 1080 px, 864 and then 864*377/800 = 407.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(maxWidth * 8 / 10, maxWidth * 8 / 10 * 377 / 800);
            // Centred in the container, which here keeps the width from item_preview, because this
            // holder does not resize it.
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
            preview.setLayoutParams(p);
            preview.setOnClickListener(v -> {
                if (itemClickListener != null) itemClickListener.onItemClick(getAdapterPosition());
            });
        }
    }

    /**
     * getAdapterPosition yields RecyclerView.NO_POSITION (-1) when the holder has no position at
     * the time of the tap, and that value is passed here as is.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
