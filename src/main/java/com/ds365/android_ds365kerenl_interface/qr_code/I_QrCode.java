/*
 * Declares turning a string into a Bitmap of given size.
 */
package com.ds365.android_ds365kerenl_interface.qr_code;

import android.graphics.Bitmap;

public interface I_QrCode {

    Bitmap enCode(String data, int width, int height) throws Exception;
}
