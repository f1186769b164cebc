/*
 * Tests the utility index's encryption, QR and network interfaces under Robolectric. The DES test
 * checks an encrypt-decrypt round trip and that a different key does not give the data back. The
 * QR test decodes the generated bitmap with ZXing. The network test drives the shadowed
 * connectivity manager through connected, disconnected and absent states.
 */
package com.ds365.android_ds365kerenl_realize;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ds365.android_ds365kerenl_interface.I_UtilsIndex;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The utility library through its index: DES round trip, QR bitmap, network check. */
@RunWith(RobolectricTestRunner.class)
public class UtilsIndexTest {

	private final I_UtilsIndex index = UtilsIndex.getUtilsIndexExamples();

	@Test
	public void desDecodeGivesTheDataBackAndAWrongKeyFails() throws Exception {
		byte[] data = "订单 12345 ok".getBytes("UTF-8");
		byte[] secret = index.getI_EncryptionExamples().encodeByDes_CBC_PKCS5Padding(data, "ds365key", "12345678");
		// The ciphertext must differ from the input, so the round trip below cannot pass simply by
		// returning the data unchanged.
		assertFalse(Arrays.equals(data, secret));
		assertArrayEquals(data, index.getI_EncryptionExamples().decodeByDes_CBC_PKCS5Padding(secret, "ds365key", "12345678"));
		// A wrong key may throw, for example on bad padding, or return other bytes; both count as
		// failing, and null compares unequal to the data.
		byte[] wrong;
		try {
			wrong = index.getI_EncryptionExamples().decodeByDes_CBC_PKCS5Padding(secret, "otherkey", "12345678");
		} catch (Exception e) {
			wrong = null;
		}
		assertFalse(Arrays.equals(data, wrong));
	}

	@Test
	public void qrBitmapHasTheAskedSizeAndDecodesToTheText() throws Exception {
		String text = "http://127.0.0.1:8365/order?id=42";
		Bitmap bitmap = index.getI_QrCodeExamples().enCode(text, 240, 200);
		assertEquals(240, bitmap.getWidth());
		assertEquals(200, bitmap.getHeight());
		// Reads the pixels row by row with a stride of 240, the bitmap width.
		int[] pixels = new int[240 * 200];
		bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 200);
		// ZXing reads the ARGB pixels as luminance, so decoding back to the same text shows the
		// code is readable at this size.
		RGBLuminanceSource source = new RGBLuminanceSource(240, 200, pixels);
		assertEquals(text, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
	}

	@Test
	public void networkCheckFollowsTheConnectivity() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow sets the active network directly, so the result depends only on this state.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(index.getI_NetWorkExamples().networkIsConnection(context));
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(index.getI_NetWorkExamples().networkIsConnection(context));
		// No active network at all must also read as not connected.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(index.getI_NetWorkExamples().networkIsConnection(context));
	}
}
