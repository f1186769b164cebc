/*
 * Encodes a string as a QR code bitmap of the requested size with ZXing, and hands out one lazily
 * created instance through a synchronized getter.
 */
package com.ds365.android_ds365kerenl_realize.qr_code;

import android.graphics.Bitmap;

import com.ds365.android_ds365kerenl_interface.qr_code.I_QrCode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QrCode implements I_QrCode {

    private static QrCode qrCode = null;

    //生成二维码图片：黑色模块，白色底，宽高按参数
    @Override
    public Bitmap enCode(String data, int width, int height) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // The charset hint makes ZXing encode characters as UTF-8 bytes, so text outside Latin-1
        // survives.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, width, height, hints);
        // One ARGB int per pixel in row-major order; for width 200 and height 100, pixel (x=5,
        // y=2) lands at index 2*200+5 = 405.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width because each row in pixels is exactly width entries long.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public static synchronized QrCode getQrCodeExamples() {
        if (qrCode == null) {
            qrCode = new QrCode();
        }
        return qrCode;
    }

    private QrCode() {

    }
}
