// Stand-in for the esafirm image picker library (not served from a registry): the options its
// callers set, start(), and the two result readers. ImagePickerActivity hands on to the system
// picker.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.Intent;

import com.esafirm.imagepicker.model.Image;

import java.util.ArrayList;

/**
 * Puts the multiple flag and theme into extras for ImagePickerActivity, started under
 * REQUEST_CODE; getFirstImage gives the first Image in EXTRA_SELECTED_IMAGES, or null when absent
 * or empty.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 553;
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";

    private final Activity activity;
    private boolean multiple;
    private int theme;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker single() {
        multiple = false;
        return this;
    }

    public ImagePicker multiple() {
        multiple = true;
        return this;
    }

    public ImagePicker theme(int theme) {
        this.theme = theme;
        return this;
    }

    public void start() {
        activity.startActivityForResult(new Intent(activity, ImagePickerActivity.class)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
                .putExtra("theme", theme), REQUEST_CODE);
    }

    public static boolean isPickerResult(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    public static Image getFirstImage(Intent data) {
        ArrayList<Image> images = data.getParcelableArrayListExtra(EXTRA_SELECTED_IMAGES);
        return images == null || images.isEmpty() ? null : images.get(0);
    }
}
