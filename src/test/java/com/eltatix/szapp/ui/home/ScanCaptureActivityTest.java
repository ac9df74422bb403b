package com.eltatix.szapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.eltatix.szapp.LocalHost;
import com.eltatix.szapp.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanCaptureActivityTest {

    @Before
    public void pointAtThisMachine() {
        LocalHost.pointAt(LocalHost.closedPort());
    }

    /** Scan from the home page: the code read is searched for. */
    @Test
    public void scannedCodeIsSearchedFor() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity_.class);
        home.findViewById(R.id.head_icon_scan).performClick();
        ShadowActivity.IntentForResult scanRequest = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScanCaptureActivity.class.getName(), scanRequest.intent.getComponent().getClassName());

        ScanCaptureActivity scan = Robolectric.buildActivity(ScanCaptureActivity.class, scanRequest.intent).setup().get();
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertFalse(scan.decode(blank));
        assertFalse(scan.isFinishing());
        assertTrue(scan.decode(qrCode("NB2046")));
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());

        shadowOf(home).receiveResult(scanRequest.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity_.class.getName(), search.getComponent().getClassName());
        assertEquals("NB2046", search.getStringExtra("searchTxt"));
    }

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
