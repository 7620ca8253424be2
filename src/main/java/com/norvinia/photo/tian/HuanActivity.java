/*
 * Shows a menu screen whose nine icons each open a different activity. onCreate inflates the
 * layout and registers the activity itself as the click listener for every icon. onClick first
 * passes the click to the base class, then maps the clicked view's id to a target activity class,
 * sets the inherited needsRestart flag and starts that activity with no extras. This screen is not
 * finished, so returning from a target comes back here.
 */
package com.norvinia.photo.tian;

import app.editor.BasePermissionActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.norvinia.collageeditor.photo.R;

public class HuanActivity extends BasePermissionActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huan_activity);

        // All nine icons share this activity as their listener, so a new icon needs both a
        // registration here and a case in onClick.
        findViewById(R.id.img_edit_icon).setOnClickListener(this);
        findViewById(R.id.img_pip_icon).setOnClickListener(this);
        findViewById(R.id.collage_icon).setOnClickListener(this);
        findViewById(R.id.crop_icon).setOnClickListener(this);
        findViewById(R.id.i2gif_icon).setOnClickListener(this);
        findViewById(R.id.camera_icon).setOnClickListener(this);
        findViewById(R.id.v2gif_icon).setOnClickListener(this);
        findViewById(R.id.magazine_icon).setOnClickListener(this);
        findViewById(R.id.img_list_icon).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click before the switch, including ids this screen does not
        // route.
        super.onClick(v);
        Intent intent;
        switch (v.getId()) {
            case R.id.crop_icon:
                needsRestart = true;
                intent = new Intent(context, RiActivity.class);
                break;
            case R.id.camera_icon:
                needsRestart = true;
                intent = new Intent(context, TianActivity.class);
                break;

            case R.id.collage_icon:
                needsRestart = true;
                intent = new Intent(context, DiActivity.class);
                break;
            case R.id.img_edit_icon:
                needsRestart = true;
                intent = new Intent(context, XuanActivity.class);
                break;
            case R.id.img_pip_icon:
                needsRestart = true;
                intent = new Intent(context, YingActivity.class);
                break;
            case R.id.i2gif_icon:
                needsRestart = true;
                intent = new Intent(context, HongActivity.class);
                break;
            case R.id.v2gif_icon:
                needsRestart = true;
                intent = new Intent(context, YueActivity.class);
                break;
            case R.id.magazine_icon:
                needsRestart = true;
                intent = new Intent(context, ZhouActivity.class);
                break;
            case R.id.img_list_icon:
                needsRestart = true;
                intent = new Intent(context, HuangActivity.class);
                break;
            // Unrouted ids return here, so startActivity below only ever runs with an assigned
            // intent.
            default:
                return;
        }
        startActivity(intent);
    }

}
