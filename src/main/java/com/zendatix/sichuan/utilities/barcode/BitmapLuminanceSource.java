package com.zendatix.sichuan.utilities.barcode;

import android.graphics.Bitmap;

import com.google.a.c_2;
import com.google.a.f_2;
import com.google.a.h;
import com.google.a.i;
import com.google.a.m;

import java.util.HashMap;
import java.util.Map;

public class BitmapLuminanceSource extends h{

    private byte bitmapPixels[];

    /**
     * Keeps one byte per pixel, row after row, width times height in all.
     */
    protected BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        // 首先，要取得该图片的像素数组内容
        int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
        this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(data, 0, this.b(), 0, 0, this.b(), this.c());

        // 将int数组转换为byte数组，也就是取像素值中蓝色值部分作为辨析内容
        for (int i = 0; i < data.length; i++) {
            // The cast keeps the low 8 bits of the ARGB int, the blue channel: 0xFF336699 becomes
            // 0x99.
            this.bitmapPixels[i] = (byte) data[i];
        }
    }

    @Override
    public byte[] a() {
        return bitmapPixels;
    }

    @Override
    public byte[] a(int y, byte[] row) {
        // The caller's row must hold at least b() bytes; the copied row starts at y * b().
        System.arraycopy(bitmapPixels, y * this.b(), row, 0, this.b());
        return row;
    }

    public static String decode(Bitmap bitmap) {

    	final i reader = new i();
    	BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
    	com.google.zxing.common.HybridBinarizer binarizer = new com.google.zxing.common.HybridBinarizer(source);
    	c_2 binaryBitmap = new c_2(binarizer);
    	Map hints = new HashMap<>();
    	hints.put(f_2.CHARACTER_SET, "UTF-8");
    	m myResult;
    	try {
    		myResult = reader.a(binaryBitmap, hints);
    	} catch (com.google.a.j e) {
    		e.printStackTrace();
    		myResult = null;
    	}
    	// Callers test for this exact string to mean no code was found.
    	if(myResult == null){
    		return "empty";
    	}
        return myResult.toString();
    }

}
