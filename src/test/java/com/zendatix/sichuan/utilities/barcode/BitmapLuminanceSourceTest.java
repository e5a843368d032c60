/*
 * Round-trips a QR code through ZXing's writer and BitmapLuminanceSource.decode, and checks that a
 * blank white image gives the text "empty".
 */
package com.zendatix.sichuan.utilities.barcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLuminanceSourceTest {

    @Test
    public void decodesQrCode() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("http://obd.example/bind?86100123", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                // A set BitMatrix module becomes a black pixel; asking the writer for 240 by 240
                // gives a matrix the same size as the bitmap.
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        assertEquals("http://obd.example/bind?86100123", BitmapLuminanceSource.decode(bitmap));
    }

    @Test
    public void imageWithoutCodeIsEmpty() {
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        // Expects decode to return "empty" rather than throw when no code is found.
        assertEquals("empty", BitmapLuminanceSource.decode(bitmap));
    }
}
