/*
 * Checks the customer account flows against the merchant service these tests start. They cover
 * logging in through the dialog that CartsActivity shows on Next, and creating an account on
 * UserRegisterActivity. Success shows in the USER_ID long in preferences and in the activity
 * started next, and failure shows in the latest alert. Requests finish asynchronously, so the
 * tests wait for the progress indicator to go away before asserting.
 */
package com.peldaro.ui;

import static com.peldaro.TestSupport.latestAlert;
import static com.peldaro.TestSupport.progressShown;
import static com.peldaro.TestSupport.string;
import static com.peldaro.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.peldaro.R;
import com.peldaro.TestSupport;
import com.peldaro.models.Carts;
import com.peldaro.models.Picture;
import com.peldaro.models.Pictures;
import com.peldaro.ui.activities.CartsActivity;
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

/**
 * Login from the cart, and registration.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private MerchantService mService;

    @Before
    public void setUp() throws Exception {
        mService = TestSupport.startService();
        // Every test here runs against shop 1.
        TestSupport.putLong("com.peldaro.shop.id", 1);
    }

    @After
    public void tearDown() {
        mService.stop();
    }

    @Test
    public void loginWithTheRightPasswordOpensTheUpload() throws Exception {
        // The right password stores customer 12. Once the progress indicator is gone, the carts
        // screen has started UploadActivity.
        final CartsActivity carts = login("anne@example.com", "secret");
        waitFor(() -> TestSupport.getLong("USER_ID") == 12);
        waitFor(() -> !progressShown());
        assertEquals(UploadActivity.class.getName(), shadowOf(carts).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithAWrongPasswordIsRefused() throws Exception {
        CartsActivity carts = login("anne@example.com", "wrong");
        waitFor(() -> !progressShown());
        assertEquals(string(R.string.user_login_error), latestAlert());
        // A refused login leaves USER_ID at 0 and opens no screen.
        assertEquals(0, TestSupport.getLong("USER_ID"));
        assertEquals(null, shadowOf(carts).getNextStartedActivity());
    }

    @Test
    public void registrationStoresTheCustomerAndRefusesATakenEmail() throws Exception {
        final UserRegisterActivity register = register("paul@example.com");
        waitFor(() -> register.isFinishing());
        // A newly created customer gets an id above the existing customer 12, and the screen
        // stores it before finishing.
        assertTrue(TestSupport.getLong("USER_ID") > 12);

        // Clearing USER_ID first lets the next checks prove that the refused attempt stored
        // nothing.
        TestSupport.putLong("USER_ID", 0);
        register("paul@example.com");
        waitFor(() -> !progressShown());
        assertEquals(string(R.string.user_register_error), latestAlert());
        assertEquals(0, TestSupport.getLong("USER_ID"));
    }

    @Test
    public void registrationWithAnEmptyFieldShowsItsAlert() {
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.user_email)).setText("paul@example.com");
        register.findViewById(R.id.user_register).performClick();
        // The alert appears without any waiting, because the empty fields are caught before a
        // request is made.
        assertEquals(string(R.string.user_register_empty), latestAlert());
    }

    private static CartsActivity login(String email, String password) {
        // The cart gets support 3 and format 7 so it counts as complete, and Next then shows the
        // login dialog instead of the incomplete toast.
        Picture picture = new Picture();
        picture.mPath = "/sdcard/DCIM/1.jpg";
        // Pictures is a singleton, so it is cleared before the one picture is toggled in.
        Pictures.getInstance().clean();
        Pictures.getInstance().togglePicture(picture);
        Carts.getInstance().initWithPictures(Pictures.getInstance());
        Carts.getInstance().getCart(0).mSupportId = 3;
        Carts.getInstance().getCart(0).mFormatId = 7;

        CartsActivity carts = Robolectric.buildActivity(CartsActivity.class).setup().get();
        carts.findViewById(R.id.nav_next).performClick();
        // With no USER_ID stored, Next shows the login dialog. Its fields are filled before the
        // positive button is pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.user_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.user_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idle lets work posted by the click run before the caller starts waiting.
        TestSupport.idle();
        return carts;
    }

    private static UserRegisterActivity register(String email) {
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.user_email)).setText(email);
        ((EditText) register.findViewById(R.id.user_password)).setText("pass");
        ((EditText) register.findViewById(R.id.user_first_name)).setText("Paul");
        ((EditText) register.findViewById(R.id.user_last_name)).setText("Durand");
        ((EditText) register.findViewById(R.id.user_phone)).setText("0600000002");
        // This only starts the request, and callers wait for the outcome themselves.
        register.findViewById(R.id.user_register).performClick();
        return register;
    }
}
