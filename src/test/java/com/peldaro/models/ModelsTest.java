/*
 * Checks the Pictures selection and the Carts lines built from it, both shared instances, with
 * plain JUnit. setUp cleans both before each test, since state left in them would carry over from
 * one test to the next.
 */
package com.peldaro.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the selection and the cart.
 */
public class ModelsTest {

    private Pictures mPictures = Pictures.getInstance();
    private Carts mCarts = Carts.getInstance();

    @Before
    public void setUp() {
        mPictures.clean();
        mCarts.clean();
    }

    @Test
    public void picturesAreSelectedOncePerIdAndCountedPerAlbum() {
        Picture a = picture(1, 100);
        // a is added; the later activePicture with the same id 1 adds nothing, which gives 3
        // pictures, 2 of them in album 100, with a itself kept at position 0.
        mPictures.togglePicture(a);
        mPictures.activePicture(picture(1, 100));
        mPictures.activePicture(picture(2, 100));
        mPictures.activePicture(picture(3, 200));
        assertEquals(3, mPictures.getNbrPictures());
        assertEquals(2, mPictures.getNbrPicturesInAlbums(100));
        assertSame(a, mPictures.getPicture(0));

        // Toggling a again removes id 1, and deactivatePosition removes id 3 through a new object
        // with that id, leaving only id 2.
        mPictures.togglePicture(a);
        mPictures.deactivatePosition(picture(3, 200));
        assertFalse(mPictures.isAdded(1));
        assertEquals(1, mPictures.getNbrPictures());
        assertEquals(0, mPictures.getNbrPicturesInAlbums(200));
    }

    @Test
    public void cartIsCompleteOnlyWithAProductAndAFormatForEveryLine() {
        mPictures.activePicture(picture(1, 100));
        mPictures.activePicture(picture(2, 100));
        mCarts.initWithPictures(mPictures);
        Cart first = mCarts.getCart(0);
        first.mSupportId = 3;
        // The first line has a product but no format and the second line has neither, so the cart
        // is incomplete.
        assertFalse(mCarts.cartsIsComplete());
        first.mFormatId = 7;
        // Still incomplete, because the second line has no choices yet.
        assertFalse(mCarts.cartsIsComplete());

        first.mQuantity = 4;
        // useFirstForAll copies the first line's choices, quantity 4 included, to every line,
        // while each line keeps its own picture.
        mCarts.useFirstForAll();
        assertTrue(mCarts.cartsIsComplete());
        assertEquals(4, mCarts.getCart(1).mQuantity);
        assertEquals(2, mCarts.getCart(1).mPicture.mId);

        // Removing the first line leaves one line.
        mCarts.removeCart(first);
        assertEquals(1, mCarts.getCartQuantity());
    }

    @Test
    public void uploadManifestPricesEachLineByItsQuantityAndResetKeepsTheLines() {
        mPictures.activePicture(picture(1, 100));
        mCarts.initWithPictures(mPictures);
        Cart cart = mCarts.getCart(0);
        cart.mQuantity = 3;
        cart.mPrice = 0.25;
        cart.mPriceWt = 0.30;
        cart.mShippingCost = 0.05;
        List<Upload> manifest = mCarts.getUploadManifest();
        assertEquals(1, manifest.size());
        // Each price is multiplied by the quantity 3: 0.25 gives 0.75, 0.30 gives 0.90 and 0.05
        // gives 0.15; the 1e-9 tolerance absorbs floating-point rounding.
        assertEquals(0.75, manifest.get(0).getPrice(), 1e-9);
        assertEquals(0.90, manifest.get(0).getPriceWt(), 1e-9);
        assertEquals(0.15, manifest.get(0).getShippingPrice(), 1e-9);

        mCarts.mCommandId = "21";
        mCarts.setUploaded();
        // reset clears the command id and the uploaded flag and puts the quantity back to 1, but
        // keeps the line.
        mCarts.reset();
        assertNull(mCarts.mCommandId);
        assertFalse(mCarts.getIsUploaded());
        assertEquals(1, cart.mQuantity);
        assertEquals(1, mCarts.getCartQuantity());
    }

    private static Picture picture(long id, long albumId) {
        Picture picture = new Picture();
        picture.mId = id;
        picture.mAlbumId = albumId;
        picture.mPath = "/sdcard/" + id + ".jpg";
        return picture;
    }
}
