/*
 * Supplies the style grid. Each of the 15 positions is passed as the style index to
 * ClockFaceRenderer.render together with the shared WidgetConfig, so the thumbnails follow the
 * current colors, font and mask shape. A tap reports the holder's adapter position through
 * FaceClickListener, which the settings screen stores as the clock style.
 */
package com.obveza.colorwidgets.iwidget.W_analog_clock.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_analog_clock.clockimage.ClockFaceRenderer;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

public class ClockFaceAdapter extends RecyclerView.Adapter {

    private final WidgetConfig settings;
    private final FaceClickListener listener;

    // Constructor: Khởi tạo adapter
    public ClockFaceAdapter(WidgetConfig settings, FaceClickListener listener) {
        this.listener = listener;
        this.settings = settings;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFaceHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createFaceHolder creates every holder this adapter receives.
        bindFace((FaceViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // Positions 0 to 14 are exactly the cases handled by the switch in
        // ClockFaceRenderer.render.
        return 15; // Tổng số mặt đồng hồ có thể render
    }

    public interface FaceClickListener {
        void onResultFaceClock(int position);
    }

    class FaceViewHolder extends RecyclerView.ViewHolder {

        ImageView faceView;

        public FaceViewHolder(View itemView) {
            super(itemView);

            int pa = (int) itemView.getResources().getDimension(R.dimen.pa_rv_icon);
            // For example, a 1080 px width and 12 px padding give 1080 / 3 - 24 = 336 px; adding
            // the 12 px margin on each side brings each cell back to 360 px, a third of the width.
            int size = itemView.getResources().getDisplayMetrics().widthPixels / 3 - pa * 2;

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
            layoutParams.setMargins(pa, pa, pa, pa);

            CardView cardView = itemView.findViewById(R.id.cv);
            cardView.setLayoutParams(layoutParams);
            cardView.setCardBackgroundColor(Color.parseColor("#aaaaaa"));

            faceView = itemView.findViewById(R.id.v_color);
            // The position is read at click time, so it stays correct after rebinding; a holder
            // without a position yields RecyclerView.NO_POSITION, which is passed on unchanged.
            faceView.setOnClickListener(v -> listener.onResultFaceClock(getAdapterPosition()));
        }
    }

    public void bindFace(FaceViewHolder holder, int position) {
        // A new 800 by 800 bitmap is rendered on every bind, on the calling thread.
        holder.faceView.setImageBitmap(ClockFaceRenderer.render(holder.faceView.getContext(), position, settings));
    }

    public FaceViewHolder createFaceHolder(ViewGroup parent, int viewType) {
        return new FaceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_color, parent, false));
    }
}
