/*
 * Shows the same photo in three fixed preview styles, one page each, with each position its own
 * view type and holder. All three pages share one bitmap set through setPreview; while it is null,
 * each style shows its own placeholder drawable. Each holder sizes its image from the screen width
 * when it is created.
 */
package com.obveza.colorwidgets.iwidget.W_photo.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;

public class PreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null means there is no photo yet.
     */
    private Bitmap preview;

    @Override
    public int getItemCount() {
        // There are always three pages; PhotoSetupActivity maps page index i to size i + 1.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each page its own holder class, so holders are
        // never reused across styles.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.item_preview, parent, false);
        if (viewType == 0)
            return new PreviewSmallHolder(view);
        else if (viewType == 1)
            return new PreviewWideHolder(view);

        return new PreviewEndHolder(view);
    }

    public void setPreview(Bitmap preview) {
        this.preview = preview;
        // A full refresh is needed because the one bitmap is drawn on every page.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 0) {
            PreviewSmallHolder smallHolder = (PreviewSmallHolder) holder;
            if (preview != null) {
                smallHolder.image.setImageBitmap(preview);
            } else {
                smallHolder.image.setImageResource(R.drawable.im_preview);
            }
        } else if (holder.getItemViewType() == 1) {
            PreviewWideHolder wideHolder = (PreviewWideHolder) holder;
            if (preview != null) {
                wideHolder.image.setImageBitmap(preview);
            } else {
                wideHolder.image.setImageResource(R.drawable.im_photo_mark2);
            }
        } else {
            PreviewEndHolder endHolder = (PreviewEndHolder) holder;
            if (preview != null) {
                endHolder.image.setImageBitmap(preview);
            } else {
                endHolder.image.setImageResource(R.drawable.im_photo_mark3);
            }
        }
    }

    class PreviewSmallHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PreviewSmallHolder(@NonNull View itemView) {
            super(itemView);
            int margin = (int) itemView.getResources().getDimension(R.dimen._15dp);
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            View rl = itemView.findViewById(R.id.rl);
            ViewGroup.LayoutParams lp = rl.getLayoutParams();
            // The frame is the screen width less _15dp on each side.
            lp.width = screenWidth - margin * 2;
            rl.setLayoutParams(lp);

            image = itemView.findViewById(R.id.im_preview);
            // The image is a square 40% of the screen wide, pushed right by half the spare width
            // so it sits centred; at 1080 px that is 432 px with a 324 px left margin.
            int iv_width = screenWidth * 4 / 10;
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(iv_width, iv_width);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL);
            rllp.setMargins((screenWidth - iv_width) / 2, 0, 0, 0);
            image.setLayoutParams(rllp);
        }

    }

    class PreviewWideHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PreviewWideHolder(@NonNull View itemView) {
            super(itemView);
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;

            image = itemView.findViewById(R.id.im_preview);
            int iv_width = screenWidth * 8 / 10;
            // The image is 80% of the screen wide with a height of 377/800 of that; at 1080 px it
            // is 864 by 407 after integer division.
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(iv_width, iv_width * 377 / 800);
            rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
            image.setLayoutParams(rllp);
        }
    }

    class PreviewEndHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public PreviewEndHolder(@NonNull View itemView) {
            super(itemView);
            int margin = (int) itemView.getResources().getDimension(R.dimen._15dp);
            int screenWidth = itemView.getResources().getDisplayMetrics().widthPixels;
            View rl = itemView.findViewById(R.id.rl);
            ViewGroup.LayoutParams lp = rl.getLayoutParams();
            // Only one _15dp margin is taken off here, unlike the small style.
            lp.width = screenWidth - margin;
            rl.setLayoutParams(lp);

            image = itemView.findViewById(R.id.im_preview);
            int iv_width = screenWidth * 8 / 10;
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(iv_width, iv_width);
            rllp.addRule(RelativeLayout.CENTER_VERTICAL);
            // The image is a square 80% of the screen wide whose left edge starts a tenth of the
            // screen in, less the margin; at 1080 px the image is 864 px and the margin is 108 px
            // minus _15dp.
            rllp.setMargins(screenWidth/10 - margin, 0, 0, 0);
            image.setLayoutParams(rllp);
        }
    }
}
