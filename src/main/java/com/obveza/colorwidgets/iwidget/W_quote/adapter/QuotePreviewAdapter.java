/*
 * Serves three fixed preview pages of the quote widget, one layout per page. loadBitmaps renders
 * all three bitmaps through QuoteRenderer from one settings object and refreshes the list; until
 * it runs, pages bind with empty images. Each holder sizes its image from the screen width, so a
 * preview's size depends on the device and not on the parent view.
 */
package com.obveza.colorwidgets.iwidget.W_quote.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_quote.render.QuoteRenderer;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

public class QuotePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Bitmap squareBitmap;
    private Bitmap wideBitmap;
    private Bitmap insetBitmap;

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview, parent, false);
        if (viewType == 0) {
            return new SquarePreviewHolder(view);
        } else if (viewType == 1) {
            return new WidePreviewHolder(view);
        } else {
            return new InsetPreviewHolder(view);
        }
    }

    /**
     * Position 0 shows createQuoteBitmap, position 1 shows the wide render, and position 2 shows
     * createQuoteBitmapSquare.
     */
    public void loadBitmaps(Context context, WidgetConfig settings) {
        squareBitmap = QuoteRenderer.createQuoteBitmap(context, settings);
        wideBitmap = QuoteRenderer.createQuoteBitmapWide(context, settings);
        insetBitmap = QuoteRenderer.createQuoteBitmapSquare(context, settings);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Bitmap bitmap;
        ImageView image;
        if (holder.getItemViewType() == 0) {
            SquarePreviewHolder h = ((SquarePreviewHolder) holder);
            // Before loadBitmaps has run the field is null, and binding leaves the image empty.
            if (squareBitmap == null) return;
            bitmap = squareBitmap;
            image = h.image;
        } else if (holder.getItemViewType() == 1) {
            WidePreviewHolder h = ((WidePreviewHolder) holder);
            if (wideBitmap == null) return;
            bitmap = wideBitmap;
            image = h.image;
        } else {
            InsetPreviewHolder h = ((InsetPreviewHolder) holder);
            if (insetBitmap == null) return;
            bitmap = insetBitmap;
            image = h.image;
        }
        image.setImageBitmap(bitmap);
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    class SquarePreviewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public SquarePreviewHolder(View view) {
            super(view);
            int padding = (int) view.getResources().getDimension(R.dimen._15dp);
            int width = view.getResources().getDisplayMetrics().widthPixels;
            View v = view.findViewById(R.id.rl);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // The container spans the screen width less padding on both sides.
            lp.width = width - padding * 2;
            v.setLayoutParams(lp);
            image = view.findViewById(R.id.im_preview);
            // The image is a square 40% of the screen width, and the left margin centres it across
            // the screen, e.g. width 1080 gives a 432px side and a 324px margin.
            RelativeLayout.LayoutParams paramImg = new RelativeLayout.LayoutParams(width * 4 / 10, width * 4 / 10);
            paramImg.addRule(RelativeLayout.CENTER_VERTICAL);
            paramImg.setMargins(((width - width * 4 / 10) / 2), 0, 0, 0);
            image.setLayoutParams(paramImg);
        }
    }

    class WidePreviewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public WidePreviewHolder(View view) {
            super(view);
            int width = view.getResources().getDisplayMetrics().widthPixels;
            image = view.findViewById(R.id.im_preview);
            // 80% of the screen width, with the height keeping an 800:377 ratio, e.g. width 1080
            // gives 864 by 407 after integer division.
            RelativeLayout.LayoutParams paramImg = new RelativeLayout.LayoutParams(width * 8 / 10, (width * 8 / 10) * 377 / 800);
            paramImg.addRule(RelativeLayout.CENTER_IN_PARENT);
            image.setLayoutParams(paramImg);
        }
    }

    class InsetPreviewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public InsetPreviewHolder(View view) {
            super(view);
            int padding = (int) view.getResources().getDimension(R.dimen._15dp);
            int width = view.getResources().getDisplayMetrics().widthPixels;
            View v = view.findViewById(R.id.rl);
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            // Only one padding is subtracted here, unlike the square holder.
            lp.width = width - padding;
            v.setLayoutParams(lp);
            image = view.findViewById(R.id.im_preview);
            RelativeLayout.LayoutParams paramImg = new RelativeLayout.LayoutParams(width * 8 / 10, width * 8 / 10);
            paramImg.addRule(RelativeLayout.CENTER_VERTICAL);
            // The margin is offset by the padding, e.g. width 1080 with a 45px padding gives a
            // 864px square and a 63px margin.
            paramImg.setMargins(width / 10 - padding, 0, 0, 0);
            image.setLayoutParams(paramImg);
        }
    }
}
