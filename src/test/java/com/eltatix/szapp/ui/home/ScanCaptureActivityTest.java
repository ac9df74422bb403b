/*
 * Scans a code from the home screen. The scan screen is started for a result and fed bitmaps
 * directly through decode. Its OK result is handed back to the home screen, which must open the
 * search prefilled with the decoded text, and running that search must list the matching product.
 * qrCode draws a real QR code with ZXing, so decode gets a readable image without a camera.
 */
package com.eltatix.szapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.eltatix.szapp.LocalBackend;
import com.eltatix.szapp.R;
import com.eltatix.szapp.ui.product.RecyclerListActivity;
import com.eltatix.szapp.ui.product.RecyclerListActivityTest;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanCaptureActivityTest {

    @ClassRule public static final LocalBackend server = new LocalBackend();

    @Before
    public void fresh() {
        server.pointApp();
    }

    /** Scan from the home page: the code read opens the search with its text, which finds the product. */
    @Test
    public void scannedCodeIsSearchedFor() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity_.class);
        home.findViewById(R.id.head_icon_scan).performClick();
        ShadowActivity.IntentForResult scanRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScanCaptureActivity.class.getName(), scanRequest.intent.getComponent().getClassName());

        // The scan screen is built from the very intent home started for a result, so its result
        // can be routed back under that request.
        ScanCaptureActivity scan = Robolectric.buildActivity(ScanCaptureActivity.class, scanRequest.intent).setup().get();
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain white image holds no code: decode returns false and the screen stays open for
        // another try.
        assertFalse(scan.decode(blank));
        assertFalse(scan.isFinishing());
        // A readable code makes decode return true, finish the screen and leave RESULT_OK as its
        // result.
        assertTrue(scan.decode(qrCode("P0005")));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        // receiveResult takes the original request intent, so home's onActivityResult gets the
        // request code it used.
        shadowOf(home).receiveResult(scanRequest.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity_.class.getName(), search.getComponent().getClassName());
        assertEquals("P0005", search.getStringExtra("searchTxt"));

        SearchActivity searching = Robolectric.buildActivity(SearchActivity_.class, search).setup().get();
        EditText field = (EditText) searching.findViewById(R.id.cet_title_search);
        assertEquals("P0005", field.getText().toString());
        // Focus is put on the field before the search button is tapped, as a user typing there
        // would leave it.
        shadowOf(searching).setCurrentFocus(field);
        searching.findViewById(R.id.btn_title_right).performClick();
        Activity list = Robolectric.buildActivity(RecyclerListActivity.class, shadowOf(searching).getNextStartedActivity()).setup().get();
        // The search for the decoded text must list exactly one product after the list's first
        // load.
        assertEquals(Arrays.asList("米粒手机 10"), RecyclerListActivityTest.shownAfterLoad(server, list, null));
    }

    /**
     * The ZXing encoder returns a 200x200 module matrix; each set module becomes a black pixel and
     * each clear one white. matrix.get takes column then row, the same order as setPixel's x and
     * y.
     */
    private static Bitmap qrCode(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
