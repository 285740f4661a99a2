/*
 * Robolectric tests of the photo-selection screen. setUp clears the shared Pictures and Carts
 * singletons, fills a fake phone gallery with three images in two buckets, stores a shop id and
 * builds SelectionActivity. The albums() and openCamera() helpers wait until the album list, and
 * then the Camera grid, are filled, so each test reaches the screen it checks through them. tap()
 * clicks a grid cell the way a user would. The tests then use the album list, the grid, the "all"
 * toggle, the next button and the back key, and check the shared selection, the title, toasts,
 * dialogs and started activities.
 */
package com.peldaro.ui;

import static com.peldaro.TestSupport.latestAlert;
import static com.peldaro.TestSupport.string;
import static com.peldaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldaro.PhoneGallery;
import com.peldaro.R;
import com.peldaro.TestSupport;
import com.peldaro.models.Carts;
import com.peldaro.models.Picture;
import com.peldaro.models.Pictures;
import com.peldaro.ui.activities.CartsActivity;
import com.peldaro.ui.activities.SelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectionActivityTest {

    private SelectionActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Pictures and Carts are singletons that outlive a test, so they are cleared first to keep
        // one test's selection or cart from leaking into the next.
        Pictures.getInstance().clean();
        Carts.getInstance().clean();
        PhoneGallery gallery = PhoneGallery.install();
        // Two images (ids 2 and 3) go in bucket 100 "Camera" and one goes in bucket 200
        // "Holidays". Only image 3 has a thumbnail path, which lets one test check both a given
        // thumbnail and an image without one.
        gallery.addImage(1, 200, "Holidays", "/sdcard/Holidays/c.jpg", null);
        gallery.addImage(2, 100, "Camera", "/sdcard/DCIM/b.jpg", null);
        gallery.addImage(3, 100, "Camera", "/sdcard/DCIM/a.jpg", "/sdcard/thumbs/a.jpg");
        // Shop 1 is stored under the same key the shop screen tests use, before the activity is
        // built.
        TestSupport.putLong("com.peldaro.shop.id", 1);
        mActivity = Robolectric.buildActivity(SelectionActivity.class).setup().get();
    }

    @Test
    public void albumsListOneLinePerBucketWithItsCount() throws Exception {
        ListView albums = albums();
        assertEquals(2, albums.getAdapter().getCount());
        View line = albums.getAdapter().getView(0, null, albums);
        assertEquals("Camera", ((TextView) line.findViewById(R.id.album_name)).getText().toString());
        assertEquals("2", ((TextView) line.findViewById(R.id.album_number)).getText().toString());
        assertEquals(string(R.string.selection_title_albums), title());
    }

    @Test
    public void pickingAnAlbumShowsItsPhotosWithThumbnails() throws Exception {
        GridView photos = openCamera();
        // In the Camera grid, position 0 is a (id 3) and position 1 is b (id 2). Later tests rely
        // on this: tapping 0 adds picture 3, and tapping 1 puts picture 2 in the cart.
        Picture a = (Picture) photos.getAdapter().getItem(0);
        Picture b = (Picture) photos.getAdapter().getItem(1);
        assertEquals(100, a.mAlbumId);
        assertEquals("/sdcard/thumbs/a.jpg", a.mThumbPath);
        // b has no thumbnail in the gallery, so its thumbnail path is expected to be the image
        // path itself.
        assertEquals("/sdcard/DCIM/b.jpg", b.mThumbPath);
        assertEquals(string(R.string.selection_title_photos), title());
    }

    @Test
    public void tapsAndAllToggleTheSelectionCountedInTheTitle() throws Exception {
        GridView photos = openCamera();
        // The first tap selects picture 3 and the title counts it. A second tap on the same cell
        // removes it, so the count returns to 0.
        tap(photos, 0);
        assertTrue(Pictures.getInstance().isAdded(3));
        assertEquals("1 selected", title());
        tap(photos, 0);
        assertEquals(0, Pictures.getInstance().getNbrPictures());

        TextView all = (TextView) mActivity.findViewById(R.id.selection_all);
        // "all" selects both Camera photos and relabels itself with the opposite action. A second
        // click empties the selection and restores the first label.
        all.performClick();
        assertEquals(2, Pictures.getInstance().getNbrPictures());
        assertEquals(string(R.string.selection_nothingincarts), all.getText().toString());
        all.performClick();
        assertEquals(0, Pictures.getInstance().getNbrPictures());
        assertEquals(string(R.string.selection_allincarts), all.getText().toString());
    }

    @Test
    public void nextNeedsAPhotoThenOpensTheCart() throws Exception {
        GridView photos = openCamera();
        // With nothing selected, next only shows a toast and starts nothing.
        mActivity.findViewById(R.id.nav_next).performClick();
        assertEquals(string(R.string.selection_one_photo), ShadowToast.getTextOfLatestToast());

        // Tapping position 1 selects b (id 2). Next then starts CartsActivity with one cart line
        // for picture 2.
        tap(photos, 1);
        mActivity.findViewById(R.id.nav_next).performClick();
        assertEquals(CartsActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, Carts.getInstance().getCartQuantity());
        assertEquals(2, Carts.getInstance().getCart(0).mPicture.mId);
    }

    @Test
    public void backWithASelectionAsksToResetIt() throws Exception {
        tap(openCamera(), 0);
        mActivity.onBackPressed(); // back to the albums
        // The first back only leaves the grid for the album list, so the activity keeps running.
        assertTrue(!mActivity.isFinishing());
        // The second back, with one photo still selected, asks for confirmation instead of
        // finishing.
        mActivity.onBackPressed();
        assertEquals(string(R.string.selection_reset_cart), latestAlert());
        // Confirming the dialog empties the selection and finishes the activity. The test idles
        // before checking both.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(0, Pictures.getInstance().getNbrPictures());
        assertTrue(mActivity.isFinishing());
    }

    private ListView albums() throws Exception {
        // The album list is checked only once the view exists, has an adapter and has at least one
        // line.
        waitFor(() -> {
            ListView list = (ListView) mActivity.findViewById(R.id.album_list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return (ListView) mActivity.findViewById(R.id.album_list);
    }

    private GridView openCamera() throws Exception {
        ListView albums = albums();
        // Row 0 is Camera. The row view is built by the adapter and passed in, as a real click
        // would pass it.
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        waitFor(() -> {
            GridView grid = (GridView) mActivity.findViewById(R.id.selection_photos);
            // The wait ends only when both Camera photos are in the grid and b's thumbnail path is
            // set, so no test reads a half-filled grid.
            return grid != null && grid.getAdapter().getCount() == 2
                    && ((Picture) grid.getAdapter().getItem(1)).mThumbPath != null;
        });
        return (GridView) mActivity.findViewById(R.id.selection_photos);
    }

    private static void tap(GridView photos, int position) {
        // The cell view comes from the adapter, and 0 is passed as the item id.
        photos.performItemClick(photos.getAdapter().getView(position, null, photos), position, 0);
    }

    private String title() {
        return ((TextView) mActivity.findViewById(R.id.nav_title)).getText().toString();
    }
}
