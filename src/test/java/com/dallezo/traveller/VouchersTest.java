package com.dallezo.traveller;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        AppStart.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        AppStart.stopBackend();
    }

    @Before
    public void signIn() {
        TestUser.signIn();
    }

    /** The booking's vouchers are listed by type, each with its file and date. */
    @Test
    public void vouchersAreListedByType() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VouchersActivity.class);
        intent.putExtra("invoice_id", 501);
        VouchersActivity screen = AppStart.start(VouchersActivity.class, intent);

        String shown = InvoiceTest.text(screen);
        assertTrue(shown, shown.contains("Hotel|snow-valley-voucher.pdf|Updated at 01 Apr 2031")
                && shown.contains("Cab|manali-cab-voucher.pdf"));
    }
}
