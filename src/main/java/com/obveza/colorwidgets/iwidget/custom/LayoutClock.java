/*
 * A square photo slot with a small remove button pinned to its top end corner. setBitmap shows a
 * picture and reveals the button. Tapping the button restores the placeholder image, hides the
 * button again and passes this layout to the RemoveListener, if one is set.
 */
package com.obveza.colorwidgets.iwidget.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obveza.colorwidgets.iwidget.R;

public class LayoutClock extends RelativeLayout {

    private ImageView photoView;
    private RemoveListener removeListener;
    private ImageView removeButton;

    public LayoutClock(Context context) {
        super(context);
        setupViews();
    }

    public LayoutClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public LayoutClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    private void setupViews() {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        int padding = (int) getResources().getDimension(R.dimen._10dp);

        // Four slots and five paddings fill the screen width. For example, width 1080 and padding
        // 30 give (1080 - 150) / 4 = 232 px per side.
        int size = (screenWidth - padding * 5) / 4;

        photoView = new ImageView(getContext());
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setImageResource(R.drawable.im_photo_mark1);
        photoView.setPadding(padding, padding, padding, padding);
        // The padding insets the image inside the square, which leaves room for the corner button.
        addView(photoView, new LayoutParams(size, size));

        removeButton = new ImageView(getContext());
        removeButton.setOnClickListener(this::onClick);
        removeButton.setImageResource(R.drawable.ic_remove);
        // The button stays hidden until a bitmap is set, so the placeholder cannot be removed.
        removeButton.setVisibility(GONE);
        // The button is a square twice the padding wide, aligned to the end edge of the slot.
        LayoutParams params = new LayoutParams(padding * 2, padding * 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        addView(removeButton, params);
    }

    private void onClick(View view) {
        photoView.setImageResource(R.drawable.im_photo_mark1);
        removeButton.setVisibility(GONE);
        if (removeListener != null) {
            // The listener gets this whole layout, so the caller can tell which slot was cleared.
            removeListener.onRemove(this);
        }
    }

    public interface RemoveListener {
        void onRemove(View v);
    }

    public void setBitmap(Bitmap bm) {
        photoView.setImageBitmap(bm);
        removeButton.setVisibility(VISIBLE);
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }
}
