/*
 * Writes a 400 by 300 solid blue PNG into the main screen's cache directory and asks ImgTakeUtils
 * to start cropping it. It then builds CropImageActivity from the intent that call started. After
 * a frame, pressing OK should finish the page with RESULT_OK and a result URI naming the save_path
 * the intent carried, with a non-empty file there. The texts helper flattens the text of every
 * TextView under a view into one string.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.CropImageActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.util.ImgTakeUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The image crop page, as the profile page opens it with a picked photo. */
@RunWith(RobolectricTestRunner.class)
public class ImageCropTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @After
    public void closeMain() {
        Screens.closeMain();
    }

    @Test
    public void theCropPageSavesTheCroppedImage() throws Exception {
        MainActivity main = Screens.startMain();
        File picked = new File(main.getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The photo has to exist on disk before cropping starts, because it is handed over only as
        // a file URI.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As the profile page does with a picked photo.
        ImgTakeUtils.getInstance().startCrop(main, Uri.fromFile(picked), 200, 200, 3);
        Intent crop = Screens.nextStarted(CropImageActivity.class);
        CropImageActivity page = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Screens.frames(page);   // the crop frame is placed when the page is drawn
        Screens.click(page.getWindow().getDecorView(), R.id.cropimg_okbtn);
        // The result is read only once the page is finishing, so the asserts below never see a
        // result that has not been set yet.
        Screens.waitFor(() -> page.isFinishing() ? page : null);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        File saved = new File(shadowOf(page).getResultIntent().getData().getPath());
        // The saved file must be at the path the launching intent named.
        assertEquals(crop.getStringExtra("save_path"), saved.getPath());
        assertTrue(saved.length() > 0);
    }

    /**
     * Package-private and static for use from this package; for example, a panel with TextViews A
     * and B gives "A|B|", a trailing bar included.
     */
    static String texts(View v) {
        StringBuilder out = new StringBuilder();
        collect(v, out);
        return out.toString();
    }

    /**
     * Depth first: a view's own text is appended before its children are visited, so the order
     * follows the view tree.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
