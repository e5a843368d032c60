/*
 * Adapts an Android Bitmap to ZXing's LuminanceSource by keeping one byte per pixel. decode runs a
 * MultiFormatReader over a HybridBinarizer of that source. It returns the decoded text, or the
 * string "empty" when no barcode is found.
 */
package com.zendatix.sichuan.utilities.barcode;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.HashMap;
import java.util.Map;

public class BitmapLuminanceSource extends LuminanceSource{

    private byte bitmapPixels[];

    protected BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        // 首先，要取得该图片的像素数组内容
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Row-major, one byte per pixel, so pixel (x, y) sits at y * width + x.
        this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(data, 0, this.getWidth(), 0, 0, this.getWidth(), this.getHeight());

        // 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容
        for (int i = 0; i < data.length; i++) {
            // The cast keeps the low 8 bits of the ARGB int, so 0xFF102030 becomes 0x30.
            this.bitmapPixels[i] = (byte) data[i];
        }
    }

    @Override
    public byte[] getMatrix() {
        return bitmapPixels;
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        // The caller's row must hold at least getWidth() bytes; the copied row starts at y * getWidth().
        System.arraycopy(bitmapPixels, y * this.getWidth(), row, 0, this.getWidth());
        return row;
    }

    public static String decode(Bitmap bitmap) {

    	final MultiFormatReader reader = new MultiFormatReader();
    	BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
    	HybridBinarizer binarizer = new HybridBinarizer(source);
    	BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
    	Map hints = new HashMap<>();
    	hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    	Result myResult;
    	try {
    		myResult = reader.decode(binaryBitmap, hints);
    	} catch (NotFoundException e) {
    		e.printStackTrace();
    		myResult = null;
    	}
    	if(myResult == null){
    		// BarcodeScanner compares against this exact string to tell a miss from a result.
    		return "empty";
    	}
        // Result.toString returns the decoded text.
        return myResult.toString();
    }

}
