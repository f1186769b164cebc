/*
 * Drives the my-centre tab and its settings screen through Robolectric by clicking views, then
 * checks the toasts, dialogs, started intents and files that result. Each test reaches the tab
 * through centre(). Each then follows a click into the next screen with next(), which asserts the
 * started activity's class before building it. waitFor polls until background work shows its
 * result. The version test changes what the server reports between clicks and reads
 * GloableParams.MUSTUPDATE, so its three checks rely on running in that order.
 */
package com.ds365.order.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.activity.AboutOurActivity;
import com.ds365.order.activity.FeedBackActivity;
import com.ds365.order.activity.LoginActivity;
import com.ds365.order.activity.MyCenterActivity;
import com.ds365.order.activity.SettingFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 61, 62, 64, 65 and 67: feedback, the service call, the version check, about us, the image cache. */
public class CentreExtrasTest extends ExtrasBase {

	/**
	 * Robolectric keeps the most recent dialog shown anywhere, so this returns whichever prompt
	 * came last, or null before any dialog appears; the version test checks for null before
	 * anything else.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void feedbackRefusesEmptyContentAndSaysWhenSent() {
		MyCenterActivity centre = centre();
		centre.findViewById(R.id.my_feedback_lin).performClick();
		// Before login the feedback row opens the login screen instead of the feedback screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		// Once logged in, the same click opens the feedback screen.
		loginAs("13800000000", "123456");
		centre.findViewById(R.id.my_feedback_lin).performClick();
		FeedBackActivity feedback = next(centre, FeedBackActivity.class).get();
		((EditText) feedback.findViewById(R.id.feedback_content_ET)).setText("  ");
		// Content of only spaces counts as empty, so the submit is refused with a toast and the
		// screen stays open.
		feedback.findViewById(R.id.feedback_submit_TV).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		((EditText) feedback.findViewById(R.id.feedback_content_ET)).setText("希望增加夜间配送");
		((EditText) feedback.findViewById(R.id.feedback_phone_ET)).setText("13800000000");
		// With content and a phone number the submit goes to the server, and the screen finishes
		// only after the reply; the test waits for isFinishing before it reads the success toast.
		feedback.findViewById(R.id.feedback_submit_TV).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("提交成功，感谢您的反馈！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serviceCallOpensTheDialerAndAboutUsOpensAndCloses() {
		MyCenterActivity centre = centre();
		centre.findViewById(R.id.my_phone_service_LL).performClick();
		// The service row starts a dial intent, not a direct call, so the number is only placed in
		// the dialer through a tel: URI.
		Intent dial = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());

		centre.findViewById(R.id.about_our_LL).performClick();
		AboutOurActivity about = next(centre, AboutOurActivity.class).get();
		// The about screen's back view finishes the screen.
		about.findViewById(R.id.about_our_bank).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void versionCheckSaysLatestOrOffersTheUpdate() {
		MyCenterActivity centre = centre();
		centre.findViewById(R.id.my_look_appversion).performClick();
		// With the server's default version the check ends in a toast saying the installed
		// V2.9.5.1001 is the latest.
		waitFor(() -> "当前版本   V2.9.5.1001  为最新版".equals(ShadowToast.getTextOfLatestToast()));

		// Raising the server to version code 45 with the forced flag off makes the next check
		// offer an optional update.
		server.setVersion(45, "3.0.0", false, "修复若干问题");
		centre.findViewById(R.id.my_look_appversion).performClick();
		// A progress dialog shows while the check runs, so the wait skips it and stops at the
		// update AlertDialog.
		waitFor(() -> dialog() != null && dialog().isShowing() && !(dialog() instanceof ProgressDialog));
		assertEquals("发现新版本 V3.0.0", shadowOf(dialog()).getTitle().toString());
		assertEquals("修复若干问题", shadowOf(dialog()).getMessage().toString());
		// Accepting starts a view intent for the APK download and dismisses the optional dialog,
		// and MUSTUPDATE stays false.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent download = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString().endsWith("/download/ds365.apk"));
		assertFalse(dialog().isShowing());
		assertFalse(GloableParams.MUSTUPDATE);

		// A forced update (flag true) sets MUSTUPDATE, and its dialog is not cancelable; pressing
		// the positive button leaves it showing, so the user cannot get past it.
		server.setVersion(46, "3.1.0", true, "重要更新");
		centre.findViewById(R.id.my_look_appversion).performClick();
		waitFor(() -> GloableParams.MUSTUPDATE);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(dialog().isShowing());
		assertFalse(shadowOf(dialog()).isCancelable());
	}

	@Test
	public void clearingTheImageCacheAsksThenEmptiesIt() throws Exception {
		// Login comes before the tab is built, so the settings entry opens the settings screen.
		loginAs("13800000000", "123456");
		MyCenterActivity centre = centre();
		centre.findViewById(R.id.setting_ok_TV).performClick();
		SettingFragment setting = next(centre, SettingFragment.class).get();
		// The path comes from the image loader's disc cache for one product image URL, so the file
		// lands exactly where the clear action empties.
		File cached = ImageLoader.getInstance().getDiscCache().get("http://127.0.0.1/Upload/product/1001.jpg");
		cached.getParentFile().mkdirs();
		// Three bytes are enough for the file to exist before the clear.
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		setting.findViewById(R.id.cleanimagecache_linL).performClick();
		assertEquals("您确定要清除吗？", shadowOf(dialog()).getMessage().toString());
		// Confirming starts the clear in the background. The in-progress toast comes while the
		// file still exists, and the file is gone only once the done toast appears.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "正在清理中...".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(cached.exists());
		waitFor(() -> "恭喜您，图片缓存全部清除～".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());
	}
}
