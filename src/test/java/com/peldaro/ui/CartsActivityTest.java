/*
 * Tests the cart screen and the two screens it opens for one cart line, against the merchant
 * service these tests start. The tests cover fetching the shop's products into the content
 * provider, the line list with delete, zoom and quantity, choosing a product, and the checks on
 * Next. setUp selects pictures 1 and 2 and builds one cart per picture in the Carts singleton, so
 * each test starts with two lines that have no product yet. Provider state is checked through
 * count, a row count for a selection on a content URI. The quantity and product screens are built
 * from the intent the cart screen started, which is how the line position reaches them.
 */
package com.peldaro.ui;

import static com.peldaro.TestSupport.latestAlert;
import static com.peldaro.TestSupport.string;
import static com.peldaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.peldaro.R;
import com.peldaro.TestSupport;
import com.peldaro.models.Cart;
import com.peldaro.models.Carts;
import com.peldaro.models.Picture;
import com.peldaro.models.Pictures;
import com.peldaro.provider.PeldaroContract;
import com.peldaro.ui.activities.CartsActivity;
import com.peldaro.ui.activities.CartsQuantityActivity;
import com.peldaro.ui.activities.CartsSupportActivity;
import com.peldaro.ui.activities.UploadActivity;
import com.peldaro.ui.activities.UserRegisterActivity;

import merchant.MerchantService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CartsActivityTest {

    private MerchantService mService;

    @Before
    public void setUp() throws Exception {
        mService = TestSupport.startService();
        // Products are fetched for shop 1 when the cart screen opens.
        TestSupport.putLong("com.peldaro.shop.id", 1);
        Pictures.getInstance().clean();
        // Pictures was just cleared, so togglePicture adds both ids to the selection.
        for (int id = 1; id <= 2; id++) {
            Picture picture = new Picture();
            picture.mId = id;
            picture.mAlbumId = 100;
            picture.mPath = "/sdcard/DCIM/" + id + ".jpg";
            picture.mThumbPath = picture.mPath;
            Pictures.getInstance().togglePicture(picture);
        }
        // Clearing and rebuilding makes Carts hold exactly one line per picture: index 0 for
        // picture 1 and index 1 for picture 2.
        Carts.getInstance().clean();
        Carts.getInstance().initWithPictures(Pictures.getInstance());
    }

    @After
    public void tearDown() {
        mService.stop();
    }

    @Test
    public void openingTheCartStoresTheShopsProductsAndMarksOlderOnesDeleted() throws Exception {
        ContentResolver cr = TestSupport.context().getContentResolver();
        // This row for product 99, which shop 1 does not return, is seeded as not deleted to see
        // what opening the cart does to it.
        ContentValues old = new ContentValues();
        old.put("id_product", 99);
        old.put("id_shop", 1);
        old.put("deleted", 0);
        cr.insert(PeldaroContract.ShopSupportTable.CONTENT_URI, old);

        Robolectric.buildActivity(CartsActivity.class).setup();
        // The fetch is asynchronous. The two live rows are products 3 and 4.
        waitFor(() -> count(PeldaroContract.ShopSupportTable.CONTENT_URI, "deleted=0") == 2);
        // The stale product is kept but flagged deleted=1 rather than removed.
        assertEquals(1, count(PeldaroContract.ShopSupportTable.CONTENT_URI, "id_product=99 AND deleted=1"));
        // Formats are stored per product too: two for product 3, and format 9 for product 4.
        assertEquals(2, count(PeldaroContract.ShopSupportFormatTable.CONTENT_URI, "support_id=3 AND deleted=0"));
        assertEquals(1, count(PeldaroContract.ShopSupportFormatTable.CONTENT_URI, "support_id=4 AND format_id=9"));
    }

    @Test
    public void oneLinePerPhotoAndDeleteRemovesTheLineAndItsPhoto() {
        CartsActivity carts = Robolectric.buildActivity(CartsActivity.class).setup().get();
        ListView list = (ListView) carts.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        // getView is called directly to get fresh row views. Every new line starts at quantity 1.
        TextView quantity = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cart_quantity);
        assertEquals("Quantity: 1", quantity.getText().toString());

        list.getAdapter().getView(0, null, list).findViewById(R.id.cart_action_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(Pictures.getInstance().isAdded(1));
        assertEquals(2, Carts.getInstance().getCart(0).mPicture.mId);
    }

    @Test
    public void zoomShowsThePicture() {
        CartsActivity carts = Robolectric.buildActivity(CartsActivity.class).setup().get();
        ListView list = (ListView) carts.findViewById(R.id.list);
        list.getAdapter().getView(1, null, list).findViewById(R.id.cart_action_zoom).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The zoom dialog's content view is an ImageView for the picture.
        assertTrue(shadowOf(dialog).getView() instanceof ImageView);
    }

    @Test
    public void quantityScreenCountsAndZeroAsksToRemoveTheLine() {
        CartsActivity carts = Robolectric.buildActivity(CartsActivity.class).setup().get();
        ListView list = (ListView) carts.findViewById(R.id.list);
        list.getAdapter().getView(1, null, list).findViewById(R.id.cart_quantity).performClick();
        Intent intent = shadowOf(carts).getNextStartedActivity();
        assertEquals(CartsQuantityActivity.class.getName(), intent.getComponent().getClassName());

        CartsQuantityActivity quantity = Robolectric.buildActivity(CartsQuantityActivity.class, intent).setup().get();
        // Two increments from 1 give 3, which is stored into the cart only when nav_next is
        // pressed.
        quantity.findViewById(R.id.carts_options_more).performClick();
        quantity.findViewById(R.id.carts_options_more).performClick();
        assertEquals("3", ((TextView) quantity.findViewById(R.id.carts_options_nbr)).getText().toString());
        quantity.findViewById(R.id.nav_next).performClick();
        assertEquals(3, Carts.getInstance().getCart(1).mQuantity);

        Cart first = Carts.getInstance().getCart(0);
        // Reusing the intent with position 0 targets the first line, still at quantity 1.
        intent.putExtra(CartsQuantityActivity.EXTRA_CARTS_POSITION, 0);
        quantity = Robolectric.buildActivity(CartsQuantityActivity.class, intent).setup().get();
        // Going below 1 does not set 0. It asks whether to remove the line instead.
        quantity.findViewById(R.id.carts_options_less).performClick();
        assertEquals(string(R.string.carts_quantity_remove), latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // getCartQuantity counts lines, not units: the remaining line holds 3 units and the count
        // is 1.
        assertEquals(1, Carts.getInstance().getCartQuantity());
        // The first line is gone, and the former second line now sits at index 0.
        assertFalse(Carts.getInstance().getCart(0) == first);
        assertTrue(quantity.isFinishing());
    }

    @Test
    public void supportScreenSetsTheProductItsPricesAndFirstFormat() throws Exception {
        CartsActivity carts = Robolectric.buildActivity(CartsActivity.class).setup().get();
        // The test waits for the fetched products to be stored before opening the product screen,
        // which then waits for its own list of two.
        waitFor(() -> count(PeldaroContract.ShopSupportTable.CONTENT_URI, "deleted=0") == 2);
        ListView lines = (ListView) carts.findViewById(R.id.list);
        lines.getAdapter().getView(0, null, lines).findViewById(R.id.cart_support).performClick();
        Intent intent = shadowOf(carts).getNextStartedActivity();
        assertEquals(CartsSupportActivity.class.getName(), intent.getComponent().getClassName());

        final CartsSupportActivity support = Robolectric.buildActivity(CartsSupportActivity.class, intent).setup().get();
        final ListView products = (ListView) support.findViewById(R.id.list);
        waitFor(() -> products.getAdapter().getCount() == 2);
        TextView name = (TextView) products.getAdapter().getView(1, null, products).findViewById(R.id.support_text);
        assertEquals("Canvas", name.getText().toString());
        // Choosing row 1, Canvas, applies it to the line the intent named and closes the screen.
        products.performItemClick(null, 1, 1);
        waitFor(() -> support.isFinishing());

        Cart cart = Carts.getInstance().getCart(0);
        assertEquals(4, cart.mSupportId);
        assertEquals("Canvas", cart.mSupportName);
        // Canvas costs 24.00 with 5.00 shipping, the figures the upload total in UploadTest is
        // built from. The line also takes format 9, 30x40, of product 4.
        assertEquals(24.0, cart.mPriceWt, 0.001);
        assertEquals(5.0, cart.mShippingCost, 0.001);
        assertEquals(9, cart.mFormatId);
        assertEquals("30x40", cart.mFormatName);
    }

    @Test
    public void nextNeedsACompleteCartThenACustomerThenUploads() {
        CartsActivity carts = Robolectric.buildActivity(CartsActivity.class).setup().get();
        // Lines without a product and format make Next show the carts_incomplete toast and start
        // nothing.
        carts.findViewById(R.id.nav_next).performClick();
        assertEquals(string(R.string.carts_incomplete), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(carts).getNextStartedActivity());

        for (int i = 0; i < 2; i++) {
            Carts.getInstance().getCart(i).mSupportId = 3;
            Carts.getInstance().getCart(i).mFormatId = 7;
        }
        // Complete lines with no USER_ID bring up the login dialog, and its neutral button opens
        // registration.
        carts.findViewById(R.id.nav_next).performClick();
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.user_login_title), shadowOf(login).getTitle().toString());
        login.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        TestSupport.idle();
        assertEquals(UserRegisterActivity.class.getName(),
                shadowOf(carts).getNextStartedActivity().getComponent().getClassName());

        // With a stored customer, Next skips the dialog and opens UploadActivity.
        TestSupport.putLong("USER_ID", 12);
        carts.findViewById(R.id.nav_next).performClick();
        assertEquals(UploadActivity.class.getName(), shadowOf(carts).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts the provider rows that match a raw selection string on uri. The cursor is closed
     * before the count is returned.
     */
    private static int count(android.net.Uri uri, String selection) {
        Cursor cursor = TestSupport.context().getContentResolver().query(uri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
