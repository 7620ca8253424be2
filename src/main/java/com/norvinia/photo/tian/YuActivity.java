/*
 * Shows a launch screen for one second, then finishes it and opens HuanActivity, so Back does not
 * return to the launch screen.
 */
package com.norvinia.photo.tian;

import app.editor.BasePermissionActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;

import com.norvinia.collageeditor.photo.R;

public class YuActivity extends BasePermissionActivity {

    public Runnable finishRunnable = () -> {
        finish();
        startActivity(new Intent(context, HuanActivity.class));
    };
    public final Handler launchHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yu_activity);

        launchHandler.postDelayed(finishRunnable, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending callback so leaving within that second does not open HuanActivity
        // afterwards.
        launchHandler.removeCallbacks(finishRunnable);
    }
}
