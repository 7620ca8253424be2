/*
 * Pages through the images returned by ImageHelper.loadImages in a ViewPager2, showing a position
 * and count title and letting the user share the current image. The adapter is filled once in
 * onCreate, replacing any earlier items, and the pager then jumps to the start index from the
 * extras without animation. The page callback keeps the title in step with the selected page.
 */
package com.norvinia.photo.tian;

import tools.android.support.common.helper.ImageHelper;

import app.editor.BasePermissionActivity;
import common.app.core.adapter.ImagePagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.norvinia.collageeditor.photo.R;

import java.io.File;
import java.util.List;

public class HuangActivity extends BasePermissionActivity {

    public ViewPager2 viewPager;
    public TextView titleView;
    public ImagePagerAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huang_activity);

        viewPager = findViewById(R.id.viewPager);
        titleView = findViewById(R.id.title);
        findViewById(R.id.on_back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        viewPager.setAdapter(adapter = new ImagePagerAdapter(context));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Position is zero-based, so the first of 12 images is shown as 1 of 12 in the
                // tt34 format.
                titleView.setText(getString(R.string.tt34, (position + 1), adapter.getItemCount()));
            }
        });

        adapter.items.clear();
        List<String> images = ImageHelper.loadImages(context);
        adapter.setItems(images);
        adapter.notifyDataSetChanged();
        // Start on the page index passed in by the caller
        viewPager.setCurrentItem(extras.getInt(Intent.ACTION_ATTACH_DATA, 0), false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share:
                // The adapter item at the current page is cast to a String path and wrapped in a
                // File for sharing.
                ImageHelper.shareImage(context, new File((String) adapter.getItem(viewPager.getCurrentItem())));
                break;
            case R.id.on_back:
                onBackPressed();
                break;
        }
    }

}
