/*
 * Self-loading ad view that fetches the native ad list on a worker thread when it is constructed.
 * The worker drops installed and excluded apps, picks one of the rest by weight, stores it in
 * selectedAd and messages a Handler. The Handler either inflates the ad layout or hides the view.
 * Clicking the action button opens the chosen app's store page and records the click through
 * AdConfig.
 */
package com.obveza.colorwidgets.iwidget.rm.nativenew;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;
import com.obveza.colorwidgets.iwidget.rm.common.AppUtils;

import java.util.ArrayList;
import java.util.Random;

public class ViewNative extends RelativeLayout {
    /**
     * Written on the worker thread before message 1 is sent, then read on the Handler's thread. It
     * stays null when nothing is picked, so clicks do nothing.
     */
    private NativeAdApp selectedAd;
    public ViewNative(Context context) {
        super(context);
        loadAd();
    }

    private void loadAd() {
        // The Handler binds to the Looper of the constructing thread, so the view must be built on
        // a Looper thread such as the main thread. Message 1 shows the picked ad; any other value
        // hides the view.
        Handler handler = new Handler(msg -> {
            if (msg.what == 1) {
                if(selectedAd != null)
                    showAd(selectedAd);
            } else {
                setVisibility(GONE);
            }
            return true;
        });
        new Thread(() -> {
            NativeAdList list = AdConfig.getNativeAdList(getContext());
            // With no list there is nothing to show, so the view is hidden.
            if (list==null) {
                handler.sendEmptyMessage(2);
                return;
            }
            // If this app's own package appears in hiddenPackages, the view hides itself.
            if (list.hiddenPackages!=null && list.hiddenPackages.size() > 0) {
                for (String p: list.hiddenPackages) {
                    if (p.equals(getContext().getPackageName())) {
                        handler.sendEmptyMessage(2);
                        return;
                    }
                }
            }
            if (list.apps==null || list.apps.size()==0) {
                handler.sendEmptyMessage(2);
                return;
            }
            // A candidate must be neither installed on the device nor in the list returned by
            // getExcludedPackages. For example, feed apps A (weight 3, installed) and B (weight 2)
            // leave only B, with weightCount 2.
            ArrayList<String> excludedPackages = AdConfig.getExcludedPackages(getContext());
            int weightCount = 0;
            ArrayList<NativeAdApp> selectedAdList = new ArrayList<>();
            for (NativeAdApp ad: list.apps) {
                boolean installed = AppUtils.isPackageInstalled(getContext(), ad.packageName);
                if (installed)
                    continue;
                boolean excluded = false;
                for (String p: excludedPackages) {
                    if (p.equals(ad.packageName)) {
                        excluded = true;
                        break;
                    }
                }
                if (excluded)
                    continue;
                selectedAdList.add(ad);
                // weightCount is the total used as the random bound; with all weights zero there
                // is nothing to draw.
                weightCount += ad.weight;
            }
            // Hides the view when every app was filtered out or the weights sum to zero; nextInt
            // needs a positive bound.
            if (selectedAdList.size() == 0 || weightCount == 0) {
                handler.sendEmptyMessage(2);
                return;
            }
            // win is in [0, weightCount). The < test below takes the first ad whose running sum
            // exceeds win. Example: weights 3 and 2 give a total of 5; win values 0 to 2 pick the
            // first ad and 3 and 4 the second.
            int win = new Random().nextInt(weightCount);
            // Reset so the same variable can hold the running sum for the second pass.
            weightCount = 0;
            for (NativeAdApp ad: selectedAdList) {
                weightCount += ad.weight;
                if (win < weightCount) {
                    selectedAd = ad;
                    break;
                }
            }
            if (selectedAd == null) {
                selectedAd = selectedAdList.get(0);
            }
            handler.sendEmptyMessage(1);
        }).start();
    }

    /**
     * Opens the store page and then saves the package as clicked; getExcludedPackages may later
     * draw on that record.
     */
    private void onAdClicked(View view) {
        if (selectedAd==null)
            return;
        AppUtils.openMarket(getContext(), selectedAd.packageName);
        AdConfig.saveClickedPackage(getContext(), selectedAd.packageName);
    }

    /**
     * Any earlier children are removed first, so calling this again replaces the ad rather than
     * stacking a second one. Only the action view reacts to clicks.
     */
    public void showAd(NativeAdApp ad) {
        removeAllViews();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_ads_other, null);
        view.setId(123);
        // The layout is inflated without a parent, so the size is given here: full width and
        // content height.
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        ImageView img = view.findViewById(R.id.im_icon);
        TextView title = view.findViewById(R.id.tv_title);
        TextView text = view.findViewById(R.id.tv_content);
        View action = view.findViewById(R.id.tv_action);
        ImageView cover = view.findViewById(R.id.im_header);
        action.setOnClickListener(this::onAdClicked);
        // Glide loads the icon and cover asynchronously, and the text appears before the images.
        Glide.with(getContext()).load(ad.iconUrl).into(img);
        Glide.with(getContext()).load(ad.coverUrl).into(cover);
        title.setText(ad.title);
        text.setText(ad.content);
    }
}
