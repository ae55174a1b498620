package cn.com.fentara.android.browser.module.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fentara.android.AppRun;
import cn.com.fentara.android.browser.Config;
import cn.com.fentara.android.browser.R;
import cn.com.fentara.android.common.config.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    private static ActivityController<GalleryPhotoShowActivity> album(String albumId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPhotoShowActivity.class);
        intent.putExtra("url", Config.getInterface("intf-piclib-albums") + "?id=" + albumId);
        intent.putExtra("photoName", "北京车展");
        ActivityController<GalleryPhotoShowActivity> album = Robolectric.buildActivity(GalleryPhotoShowActivity.class, intent).setup();
        AppRun.settle(1500);
        return album;
    }

    private static String number(Activity album) {
        return ((TextView) album.findViewById(R.id.gallery_photo_num)).getText().toString();
    }

    @Test
    public void galleryHomeShowsTheAlbumsOfBothOptionsAndRefreshes() throws Exception {
        Activity frame = AppRun.launch();
        GalleryImageConnectionMainActivity home = AppRun.tab(frame, "gallery");
        AppRun.settle(1000);
        GridView first = (GridView) AppRun.child(home, "option1").findViewById(R.id.gallery_image_connection_grid);
        assertEquals(3, first.getAdapter().getCount());
        AppRun.click(home.findViewById(R.id.gallery_image_option2));
        AppRun.settle(1000);
        GridView second = (GridView) AppRun.child(home, "option2").findViewById(R.id.gallery_image_connection_grid);
        assertEquals(4, second.getAdapter().getCount());
        AppRun.click(home.findViewById(R.id.gallery_image_connection_refreshphotobutton));
        AppRun.settle(1000);
        assertEquals(4, second.getAdapter().getCount());

        second.performItemClick(second.getChildAt(0), 0, 0);
        Intent opened = AppRun.nextStarted(3000);
        assertEquals(GalleryPhotoShowActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").endsWith("id=301"));
    }

    @Test
    public void coverFlowAndWaterfallShowTheirPictures() throws Exception {
        AppRun.launch();
        Activity flow = AppRun.show(new Intent(RuntimeEnvironment.getApplication(), PcladyCoverFlowActivity.class));
        AppRun.settle(1500);
        GalleryFlow gallery = (GalleryFlow) flow.findViewById(R.id.pclady_gallery_flow);
        assertEquals(5, gallery.getAdapter().getCount());
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        assertTrue(AppRun.nextStarted(3000).getStringExtra("url").endsWith("id=501"));

        album("501");
        Activity waterfall = AppRun.show(new Intent(RuntimeEnvironment.getApplication(), WaterfallImageActivity.class));
        AppRun.settle(1500);
        int shown = ((LinearLayout) waterfall.findViewById(R.id.waterfall_layout1)).getChildCount()
                + ((LinearLayout) waterfall.findViewById(R.id.waterfall_layout2)).getChildCount()
                + ((LinearLayout) waterfall.findViewById(R.id.waterfall_layout3)).getChildCount();
        assertEquals("six photos, each with its spacer", 12, shown);
    }

    @Test
    public void anAlbumSwipesTogglesFullScreenSavesAndShares() throws Exception {
        AppRun.launch();
        GalleryPhotoShowActivity album = album("302").get();
        assertEquals("1/6", number(album));
        android.widget.Gallery photos = (android.widget.Gallery) album.findViewById(R.id.photo_gallery);
        photos.setSelection(1);
        AppRun.settle(800);
        assertEquals("2/6", number(album));

        int bar = album.findViewById(R.id.gallery_photo_bg).getVisibility();
        photos.performItemClick(photos.getSelectedView(), 1, 0);
        assertTrue(bar != album.findViewById(R.id.gallery_photo_bg).getVisibility());

        AppRun.click(album.findViewById(R.id.gallery_photo_save));
        AppRun.settle(500);
        assertTrue(ShadowToast.getTextOfLatestToast(), new File(Env.downloadDir, "图230202.jpg").isFile());

        AppRun.click(album.findViewById(R.id.gallery_photo_share));
        assertTrue(AppRun.nextStarted(3000) != null);
    }

    @Test
    public void theGridOfAnAlbumOpensThePhotoTapped() throws Exception {
        AppRun.launch();
        ActivityController<GalleryPhotoShowActivity> album = album("303");
        album.pause().stop();
        Activity grid = AppRun.show(new Intent(RuntimeEnvironment.getApplication(), GalleryGridPhotoShowActivity.class));
        AppRun.settle(1500);
        GridView photos = (GridView) grid.findViewById(R.id.photo_grid);
        assertEquals(6, photos.getAdapter().getCount());
        photos.performItemClick(photos.getChildAt(4), 4, 0);
        assertTrue(grid.isFinishing());
        album.restart().start().resume();
        AppRun.settle(1500);
        assertEquals("5/6", number(album.get()));
    }
}
