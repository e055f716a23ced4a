package com.dallezo.traveller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dallezo.traveller.model.Invoice;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import unnamed.TravellerContract;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VouchersTest {

    /**
     * As in a process, FileDownloader's link to its service outlives each screen (and here each
     * test), so one service serves them all.
     */
    private static FileDownloadService downloadService;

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
        // FileProvider keeps its roots statically; each test's app has new folders, as a new
        // process would.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Opens the booking's vouchers as the quote screen does. */
    static VouchersActivity openVouchers() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VouchersActivity.class);
        intent.putExtra("invoice_id", 501);
        return AppStart.start(VouchersActivity.class, intent);
    }

    /** The booking's vouchers are listed by type, each with its file and date. */
    @Test
    public void vouchersAreListedByType() throws Exception {
        VouchersActivity screen = openVouchers();

        String shown = InvoiceTest.text(screen);
        assertTrue(shown, shown.contains("Hotel|snow-valley-voucher.pdf|Updated at 01 Apr 2031")
                && shown.contains("Cab|manali-cab-voucher.pdf"));
    }

    /** A tapped voucher is downloaded, recorded in Downloads, and opened through the file provider. */
    @Test
    public void voucherIsDownloadedAndOpened() throws Exception {
        VouchersActivity screen = openVouchers();
        Intent view = download(screen, "snow-valley-voucher.pdf");

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.dallezo.traveller.provider/files/901_snow-valley-voucher.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());
        File file = new File(screen.getFilesDir(), "901_snow-valley-voucher.pdf");
        try (Scanner bytes = new Scanner(file)) {
            assertEquals("%PDF-1.4", bytes.nextLine());
        }
        try (Cursor row = screen.getContentResolver().query(TravellerContract.DownloadsContract.CONTENT_URI, null,
                "item_id=? AND type=?", new String[]{"901", "VOUCHER"}, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(file.getPath(), row.getString(row.getColumnIndex("localPath")));
        }
    }

    /**
     * Once read, one voucher is marked useful and another not, with a reason; both answers are
     * stored and shown.
     */
    @Test
    public void voucherFeedbackIsStored() throws Exception {
        VouchersActivity screen = openVouchers();
        download(screen, "snow-valley-voucher.pdf");
        row(screen, "snow-valley-voucher.pdf").findViewById(R.id.vouchersListItemRightButton).performClick();
        AppStart.settle();
        download(screen, "manali-cab-voucher.pdf");
        row(screen, "manali-cab-voucher.pdf").findViewById(R.id.vouchersListItemLeftButton).performClick();
        AppStart.settle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("CustomDialog");
        MyTripsTest.pick(dialog, 1);
        dialog.getDialog().findViewById(R.id.positive).performClick();
        AppStart.settle();

        assertEquals(Invoice.Voucher.ACCEPTED, stored(901).get("status").getAsInt());
        assertEquals(Invoice.Voucher.REJECTED, stored(902).get("status").getAsInt());
        assertEquals(2, stored(902).getAsJsonObject("feedback").get("rejection_reason").getAsInt());
        String shown = InvoiceTest.text(screen);
        assertTrue(shown, shown.contains("snow-valley-voucher.pdf|Updated at 01 Apr 2031|Already accepted vouchers")
                && shown.contains("manali-cab-voucher.pdf|Updated at 01 Apr 2031|Rejected vouchers"));
    }

    private static JsonObject stored(int voucherId) {
        for (JsonElement voucher : AppStart.backend.store.find("invoices", "id", "501").getAsJsonArray("vouchers")) {
            if (voucher.getAsJsonObject().get("id").getAsInt() == voucherId) {
                return voucher.getAsJsonObject();
            }
        }
        return null;
    }

    /** The voucher's row on the screen. */
    private static View row(VouchersActivity screen, String fileName) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, fileName, View.FIND_VIEWS_WITH_TEXT);
        View row = found.get(0);
        while (!(row.getTag() instanceof Invoice.Voucher)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /**
     * Taps the voucher's row, lets FileDownloader's service (bound as the system would) fetch it,
     * and returns the intent the screen opens it with.
     */
    private static Intent download(VouchersActivity screen, String fileName) throws Exception {
        if (downloadService == null) {
            downloadService = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get();
        }
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(screen, FileDownloadService.SeparateProcessService.class), downloadService.onBind(new Intent()));
        row(screen, fileName).performClick();
        // FileDownloader hands its callbacks to the main thread in batches a few milliseconds apart.
        Intent chooser = null;
        for (int i = 0; i < 100 && (chooser = shadowOf(screen).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
