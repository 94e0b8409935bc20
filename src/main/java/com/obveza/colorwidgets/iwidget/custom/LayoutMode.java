/*
 * One cell of a RelativeLayout grid: an image in a rounded CardView with a bold single-line title
 * below it. addToLayout sets the id, fills the cell through bindItem, sizes it by modeIndex
 * through createParams, adds the placement rules and attaches the cell to the container. Tapping
 * the image passes the bound item's type to the listener.
 */
package com.obveza.colorwidgets.iwidget.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.obveza.colorwidgets.iwidget.model.ItemLayout;

public class LayoutMode extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private int itemType;
    private ItemMainListener rowClickListener;

    public LayoutMode(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iconView.setOnClickListener(view -> {
            if (rowClickListener != null) {
                rowClickListener.onItemMainResult(itemType);
            }
        });

        titleView = new TextView(getContext());
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A MARQUEE ellipsize only scrolls while the view is selected, so selecting it starts the
        // scrolling title.
        titleView.setSelected(true);
        titleView.setSingleLine(true);
    }

    private RelativeLayout.LayoutParams createParams(int modeIndex) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        // For example, width 1080 gives a margin of 21 px.
        int margin = screenWidth / 50;
        int width;
        int height = LayoutParams.WRAP_CONTENT;

        // With width 1080, mode 0 gets a third: (1080 - 42) / 3 = 346. Modes 1 and 3 get two
        // thirds, which is 692. Every other mode gets the full 1038.
        if (modeIndex == 0) {
            width = (screenWidth - margin * 2) / 3;
        } else if (modeIndex == 1 || modeIndex == 3) {
            width = (screenWidth - margin * 2) * 2 / 3;
        } else {
            width = screenWidth - margin * 2;
        }

        return new RelativeLayout.LayoutParams(width, height);
    }

    private void bindItem(int modeIndex, ItemLayout item) {
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int padding = screenWidth / 50;

        int imageHeight = LayoutParams.MATCH_PARENT;

        if (modeIndex == 0 || modeIndex == 1) {
            // Modes 0 and 1 share one image height. For width 1080 this is 346 - 42 = 304.
            imageHeight = (screenWidth - padding * 2) / 3 - padding * 2;
        } else if (modeIndex == 2) {
            // Multiplying before dividing keeps precision. For width 1080, 1038 * 512 / 1087 =
            // 488, and 488 - 42 = 446.
            imageHeight = (screenWidth - padding * 2) * 512 / 1087 - padding * 2;
        }

        int cornerRadius = padding;

        CardView cardView = new CardView(getContext());
        cardView.setCardElevation(cornerRadius);
        // Elevation equals the padding, and the corner radius is twice the padding.
        cardView.setRadius(cornerRadius * 2);

        LinearLayout.LayoutParams cardParams;
        if (modeIndex != 3) {
            // Modes other than 0, 1, 2 and 3 keep MATCH_PARENT.
            cardParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
        } else {
            // In mode 3 the card has height 0 and weight 1, so it takes whatever vertical space is
            // left after the title.
            cardParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        }

        cardParams.setMargins(padding, padding, padding, padding);

        addView(cardView, cardParams);
        cardView.addView(iconView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(padding / 2, 0, padding / 2, 0);
        addView(titleView, titleParams);

        // itemType is read later by the image click listener, so the last bound item decides what
        // a tap reports.
        this.itemType = item.getType();
        iconView.setImageResource(item.getImage());
        titleView.setText(item.getText());
    }

    public void addToLayout(int viewId, ItemLayout item, int modeIndex, RelativeLayout container, int belowView, int rightOfView, int alignBottomView, boolean alignParentRight) {
        // Gán ID cho view
        setId(viewId);

        // Ràng buộc dữ liệu vào layout
        bindItem(modeIndex, item);

        // Lấy cấu hình LayoutParams dựa trên modeIndex
        RelativeLayout.LayoutParams params = createParams(modeIndex);

        // Đặt các rule cho LayoutParams
        if (belowView > 0) {
            // Each rule is added only for an id above zero, so passing 0 skips that constraint.
            params.addRule(RelativeLayout.BELOW, belowView);
        }
        if (rightOfView > 0) {
            params.addRule(RelativeLayout.END_OF, rightOfView);
        }
        if (alignBottomView > 0) {
            params.addRule(RelativeLayout.ALIGN_BOTTOM, alignBottomView);
        }
        if (alignParentRight) {
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        }

        // Đặt margin cho view
        int topMargin = getResources().getDisplayMetrics().widthPixels / 50;
        // setMargins replaces all four margins, leaving only a top gap of screenWidth/50.
        params.setMargins(0, topMargin, 0, 0);

        // Thêm view vào container với LayoutParams đã cấu hình
        container.addView(this, params);
    }

    public void setRowClickResult(ItemMainListener listener) {
        this.rowClickListener = listener;
    }
}
