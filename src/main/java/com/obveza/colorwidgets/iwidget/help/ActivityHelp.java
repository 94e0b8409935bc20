/*
 * Shows a help screen that pages through nine drawable images in a ViewPager2. A tab strip acts as
 * the page indicator, and a text view shows the guide string that matches the selected tab.
 * onCreate sets the layout, tints the system bars, fills the image list and then wires the views.
 * That order matters because the pager adapter is built from the image list. Images and strings
 * are paired by position, so page 0 shows help_1 with string help_1, and page 8 shows help_9 with
 * string help_9.
 */
package com.obveza.colorwidgets.iwidget.help;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.obveza.colorwidgets.iwidget.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityHelp extends AppCompatActivity {
    /**
     * Drawable resource ids in page order; null until loadHelpImages runs, then handed to the
     * pager adapter as the same list object.
     */
    private List<Integer> helpImages;

    /**
     * Adding or removing an entry changes the page and tab count, so the switch in setupViews
     * needs a matching case; without one, selecting the new tab leaves the previous guide text on
     * screen.
     */
    private void loadHelpImages() {
        helpImages = new ArrayList<>();
        helpImages.add(R.drawable.help_1);
        helpImages.add(R.drawable.help_2);
        helpImages.add(R.drawable.help_3);
        helpImages.add(R.drawable.help_4);
        helpImages.add(R.drawable.help_5);
        helpImages.add(R.drawable.help_6);
        helpImages.add(R.drawable.help_7);
        helpImages.add(R.drawable.help_8);
        helpImages.add(R.drawable.help_9);
    }

    private void setupStatusBar() {
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.ios_sys_background));
        // dark status bar icons, plus dark navigation bar icons from API 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private void setupViews() {
        ImageButton backButton = findViewById(R.id.help_btn_back);
        // The back arrow behaves exactly like the system back action.
        backButton.setOnClickListener(v -> onBackPressed());
        
        TextView guideText = findViewById(R.id.tv_guide);
        
        HelpPagerAdapter pagerAdapter = new HelpPagerAdapter(helpImages);
        ViewPager2 viewPager = findViewById(R.id.photo_help_pager);
        viewPager.setAdapter(pagerAdapter);
        
        TabLayout tabLayout = findViewById(R.id.tab_help_layout);
        // Registered before the mediator is attached, so tab selections made from then on,
        // including any made while the mediator fills in the tabs, reach this listener; positions
        // with no case leave the guide text unchanged.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0:
                        guideText.setText(getResources().getString(R.string.help_1));
                        break;
                    case 1:
                        guideText.setText(getResources().getString(R.string.help_2));
                        break;
                    case 2:
                        guideText.setText(getResources().getString(R.string.help_3));
                        break;
                    case 3:
                        guideText.setText(getResources().getString(R.string.help_4));
                        break;
                    case 4:
                        guideText.setText(getResources().getString(R.string.help_5));
                        break;
                    case 5:
                        guideText.setText(getResources().getString(R.string.help_6));
                        break;
                    case 6:
                        guideText.setText(getResources().getString(R.string.help_7));
                        break;
                    case 7:
                        guideText.setText(getResources().getString(R.string.help_8));
                        break;
                    case 8:
                        guideText.setText(getResources().getString(R.string.help_9));
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        
        // Links tabs to pages and creates one tab per adapter item; passing true makes it rebuild
        // the tabs when the adapter reports changes, and the empty strategy leaves every tab
        // without text or icon.
        new TabLayoutMediator(tabLayout, viewPager, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
            }
        }).attach();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setupStatusBar();
        // Must run before setupViews, which builds the adapter from helpImages; if the two were
        // swapped, the adapter would hold null and fail when asked for its item count.
        loadHelpImages();
        setupViews();
    }
}
