/*
 * Robolectric tests that drive the gallery module end to end through the AppRun helpers. Each test
 * launches the tab frame, opens the gallery tab and calls settle after each step so loads finish
 * before views are read. They check grid counts, the url extra of the album intent and the photo
 * counter. The album helper chains the home screen, its second option and a grid row into an
 * opened GalleryPhotoShowActivity, and two tests start from it. The cover-flow test changes the
 * static Env.appID and restores it in a finally block, because later tests see the same static
 * value.
 */
package cn.com.fentara.android.browser.module.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.config.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    /** The album of the row of the gallery tab's second option (北京车展 301, 新车实拍 302, 概念车 303...). */
    private static GalleryPhotoShowActivity album(Activity frame, int row) {
        GalleryImageConnectionMainActivity home = AppRun.tab(frame, "gallery");
        AppRun.settle(1000);
        AppRun.click(home.findViewById(R.id.gallery_image_option2));
        AppRun.settle(1000);
        // The grid lives in the home screen's child named "option2", so it is looked up there. The
        // row is an adapter position, so row 1 opens the second album.
        AppRun.tap((GridView) AppRun.child(home, "option2").findViewById(R.id.gallery_image_connection_grid), row);
        return AppRun.next(GalleryPhotoShowActivity.class);
    }

    /**
     * Reads the counter label, which the tests compare as "current/total" text such as "1/4".
     */
    private static String number(Activity album) {
        return ((TextView) album.findViewById(R.id.gallery_photo_num)).getText().toString();
    }

    @Test
    public void galleryHomeShowsTheAlbumsOfBothOptionsAndRefreshes() throws Exception {
        Activity frame = AppRun.launch();
        GalleryImageConnectionMainActivity home = AppRun.tab(frame, "gallery");
        AppRun.settle(1000);
        GridView first = (GridView) AppRun.child(home, "option1").findViewById(R.id.gallery_image_connection_grid);
        // The first option shows three albums as soon as the tab loads, with no click.
        assertEquals(3, first.getAdapter().getCount());
        AppRun.click(home.findViewById(R.id.gallery_image_option2));
        AppRun.settle(1000);
        GridView second = (GridView) AppRun.child(home, "option2").findViewById(R.id.gallery_image_connection_grid);
        assertEquals(4, second.getAdapter().getCount());
        // After a refresh the second grid still holds 4 albums, so the reload must not add the
        // albums a second time.
        AppRun.click(home.findViewById(R.id.gallery_image_connection_refreshphotobutton));
        AppRun.settle(1000);
        assertEquals(4, second.getAdapter().getCount());

        // Row 0 of the second option is the album whose url ends in id=301, as the helper's
        // comment lists.
        AppRun.tap(second, 0);
        GalleryPhotoShowActivity album = AppRun.next(GalleryPhotoShowActivity.class);
        assertTrue(album.getIntent().getStringExtra("url").endsWith("id=301"));
        assertEquals("1/7", number(album)); // the album's own photos
    }

    @Test
    public void theCoverFlowTabOpensAnAlbumWhoseGridButtonShowsTheWaterfall() throws Exception {
        // The old flavour is kept so the finally block can put it back even when an assertion
        // fails.
        int flavour = Env.appID;
        Env.appID = 7; // the cover flow is the gallery tab of the flavour without a forum
        try {
            Activity frame = AppRun.launch();
            Activity flow = AppRun.tab(frame, "gallery");
            AppRun.settle(1500);
            GalleryFlow gallery = (GalleryFlow) flow.findViewById(R.id.pclady_gallery_flow);
            assertEquals(5, gallery.getAdapter().getCount());
            assertFalse(flow.findViewById(R.id.gallery_coverflow_connection_loadprogress).isShown()); // loaded: the spinner stops
            View window = frame.getWindow().getDecorView(); // back comes to the frame's window
            // A full press needs both the down and the up event.
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            AppRun.settle(300);
            // The back press opens a dialog instead of leaving. Its negative button must keep both
            // the frame and the tab activity alive.
            AppRun.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)); // 取消
            assertFalse(frame.isFinishing() || flow.isFinishing());
            assertTrue(gallery.isShown());
            // Tapping the first cover opens the album whose url ends in id=501.
            AppRun.tap(gallery, 0);
            GalleryPhotoShowActivity album = AppRun.next(GalleryPhotoShowActivity.class);
            assertTrue(album.getIntent().getStringExtra("url").endsWith("id=501"));
            android.widget.Gallery photos = (android.widget.Gallery) album.findViewById(R.id.photo_gallery);
            // The grid button sits on bars that a tap on the photo toggles. The tap is made only
            // while the button is hidden, because a tap while it shows would hide it again.
            if (!album.findViewById(R.id.gallery_gridphotobutton).isShown()) {
                AppRun.tap(photos, photos.getSelectedItemPosition()); // a tap brings the bars
            }
            AppRun.click(album.findViewById(R.id.gallery_gridphotobutton));
            Activity waterfall = AppRun.next(WaterfallImageActivity.class);
            // The sum over the three waterfall columns checks the total, whatever the split
            // between the columns.
            int shown = ((LinearLayout) waterfall.findViewById(R.id.waterfall_layout1)).getChildCount()
                    + ((LinearLayout) waterfall.findViewById(R.id.waterfall_layout2)).getChildCount()
                    + ((LinearLayout) waterfall.findViewById(R.id.waterfall_layout3)).getChildCount();
            assertEquals("the album's six photos, each with its spacer", 12, shown);
        } finally {
            Env.appID = flavour;
        }
    }

    @Test
    public void anAlbumSwipesTogglesFullScreenSavesAndShares() throws Exception {
        // Row 1 of the second option opens its second album.
        GalleryPhotoShowActivity album = album(AppRun.launch(), 1);
        assertEquals("1/4", number(album));
        android.widget.Gallery photos = (android.widget.Gallery) album.findViewById(R.id.photo_gallery);
        // Selecting the second photo and settling lets the counter move from "1/4" to "2/4".
        photos.setSelection(1);
        AppRun.settle(800);
        assertEquals("2/4", number(album));

        // The visibility before the tap is recorded, so the check holds whichever state the album
        // opens in.
        int bar = album.findViewById(R.id.gallery_photo_bg).getVisibility();
        AppRun.tap(photos, 1);
        assertTrue(bar != album.findViewById(R.id.gallery_photo_bg).getVisibility());

        AppRun.click(album.findViewById(R.id.gallery_photo_save));
        AppRun.settle(500);
        // The latest toast is the failure message, so a failed save reports the app's own reason.
        // The saved file is looked for in Env.downloadDir.
        assertTrue(ShadowToast.getTextOfLatestToast(), new File(Env.downloadDir, "侧面30202.jpg").isFile());

        AppRun.click(album.findViewById(R.id.gallery_photo_share));
        // Sharing must start some activity within 3000 ms.
        assertTrue(AppRun.nextStarted(3000) != null);
    }

    @Test
    public void theGridOfAnAlbumOpensThePhotoTapped() throws Exception {
        GalleryPhotoShowActivity album = album(AppRun.launch(), 2);
        // The grid is shown directly rather than from the album, so the album is paused by hand.
        // It is resumed later so it picks up the photo chosen in the grid.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(album);
        Activity grid = AppRun.show(new Intent(RuntimeEnvironment.getApplication(), GalleryGridPhotoShowActivity.class)); // nothing in the app opens it
        AppRun.settle(1500);
        GridView photos = (GridView) grid.findViewById(R.id.photo_grid);
        assertEquals(5, photos.getAdapter().getCount());
        // Tapping position 4, the fifth photo, must finish the grid. After the album resumes, its
        // counter reads "5/5".
        AppRun.tap(photos, 4);
        assertTrue(grid.isFinishing());
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnResume(album);
        AppRun.settle(1500);
        assertEquals("5/5", number(album));
    }
}
