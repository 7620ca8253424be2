/*
 * Drives the app from its launcher entry under Robolectric. The launcher intent must resolve to
 * YuActivity, which finishes within one second of fake time and starts HuanActivity, and both
 * screens are drawn to PNG files. Other tests check that leaving YuActivity early starts nothing,
 * and that each HuanActivity icon starts a fixed screen. They also check that coming back to
 * HuanActivity from a tool shows a ResumeScreen dialog once and not on the next return. All timing
 * runs on the main looper's fake clock, advanced by idleFor, so no test waits in real time.
 */
package com.norvinia.photo.tian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import app.launch.screen.ResumeScreen;

import com.norvinia.collageeditor.photo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README's start command runs this class: it starts the app as the launcher does and writes a
 * PNG of each screen it shows to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void startsLikeTheLauncher() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must name YuActivity; if it changes, the test fails here
        // before any snapshot is taken.
        assertEquals(YuActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, resume and the first layout, so the decor view has a size to
        // draw. The snapshot is taken before the clock moves.
        YuActivity splash = Robolectric.buildActivity(YuActivity.class, launch).setup().get();
        snapshot(splash, "yu_activity");
        // Advances the main looper's fake clock by one second and runs every post due in that
        // span, which must include the splash's hand-off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HuanActivity.class.getName(), next.getComponent().getClassName());

        snapshot(Robolectric.buildActivity(HuanActivity.class, next).setup().get(), "huan_activity");
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        ActivityController<YuActivity> splash = Robolectric.buildActivity(YuActivity.class).setup();
        // The splash is destroyed before any time passes, then the clock idles past its second, so
        // any start still queued after it is gone would show up below.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void eachHomeIconOpensItsScreen() {
        HuanActivity home = Screens.start(HuanActivity.class);
        // The two arrays pair up by index, so a new icon needs its screen at the same position in
        // screens.
        int[] icons = {R.id.collage_icon, R.id.img_edit_icon, R.id.img_pip_icon, R.id.magazine_icon, R.id.crop_icon,
                R.id.camera_icon, R.id.i2gif_icon, R.id.v2gif_icon, R.id.img_list_icon};
        Class<?>[] screens = {DiActivity.class, XuanActivity.class, YingActivity.class, ZhouActivity.class, RiActivity.class,
                TianActivity.class, HongActivity.class, YueActivity.class, HuangActivity.class};
        for (int i = 0; i < icons.length; i++) {
            home.findViewById(icons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void theResumeScreenShowsOnceAfterATool() {
        ActivityController<HuanActivity> home = Robolectric.buildActivity(HuanActivity.class).setup();
        home.get().findViewById(R.id.camera_icon).performClick();
        // Running the back half of the lifecycle mimics returning to home from the camera tool.
        home.pause().stop().restart().start().resume();
        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(resume instanceof ResumeScreen && resume.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(resume.isShowing());

        home.pause().stop().restart().start().resume();
        // The latest dialog is still the first one and it stays hidden, so the second return shows
        // nothing new.
        assertEquals(resume, ShadowDialog.getLatestDialog());
        assertFalse(resume.isShowing());
    }

    private static void snapshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws when either side is zero, so the activity must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and same-named PNGs are overwritten on
        // every run.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
