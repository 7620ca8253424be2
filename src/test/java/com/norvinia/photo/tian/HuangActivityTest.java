/*
 * Checks HuangActivity, the pager over saved works. Three images are saved through ImageHelper
 * next to a file with the video ending. The activity must page only the three images, newest
 * first, show the position as "n of 3", share the current page through a chooser and finish on
 * back. With nothing saved it shows no pages.
 */
package com.norvinia.photo.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.concurrent.TextConstants;

import com.norvinia.collageeditor.photo.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import tools.android.support.common.helper.ImageHelper;

@RunWith(RobolectricTestRunner.class)
public class HuangActivityTest {
    @After
    public void tearDown() {
        Screens.tearDown();
    }

    @Test
    public void pagesThroughSavedWorksAndSharesTheCurrentOne() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        File[] files = new File[3];
        for (int i = 0; i < 3; i++) {
            // createOutputFile stamps names at least 1 ms apart, so files[2] gets the largest
            // stamp and the descending name sort puts it first.
            files[i] = ImageHelper.createOutputFile(context, TextConstants.IMAGE_OUTPUT);
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            ImageHelper.saveBitmap(context, bitmap, files[i]);
        }
        // An empty file with the video ending is left out by loadImages, whose filter takes only
        // png, jpg and gif names, so the count stays 3.
        ImageHelper.createOutputFile(context, TextConstants.VIDEO_OUTPUT).createNewFile();

        HuangActivity activity = Screens.start(HuangActivity.class);
        TextView title = activity.findViewById(R.id.title);
        assertEquals(3, activity.adapter.getItemCount());
        assertEquals("1 of 3", title.getText().toString());
        // Newest first.
        assertEquals(files[2].getAbsolutePath(), activity.adapter.getItem(0));

        activity.viewPager.setCurrentItem(1);
        Screens.idle();
        assertEquals("2 of 3", title.getText().toString());

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Page 1 in newest-first order is files[1], so the shared stream's URI must end with its
        // name.
        assertTrue(stream.toString().endsWith(files[1].getName()));

        activity.findViewById(R.id.on_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyFolderShowsNoPages() {
        HuangActivity activity = Screens.start(HuangActivity.class);
        // The ViewPager2's first child is its inner RecyclerView, whose adapter must hold no
        // items.
        assertEquals(0, ((RecyclerView) activity.viewPager.getChildAt(0)).getAdapter().getItemCount());
    }
}
