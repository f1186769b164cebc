/*
 * Covers the coupon web page, the shake-for-a-product flow and the guide pager under Robolectric,
 * with PostingWebView installed as the WebView shadow through @Config. The coupon page sends the
 * user id through postUrl. The shadow posts that body over HTTP to the shop server, keeps the body
 * and the response's title, then reports page start and finish to the page's client so the
 * activity can fill its header. shake() launches the app, feeds two accelerometer readings and
 * advances the main looper until a product screen is started. It then stops the shake screen and
 * returns the product screen.
 */
package com.ds365.order.extras;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.activity.CouponWebViewActivity;
import com.ds365.order.activity.GuideActivity;
import com.ds365.order.activity.MainHomeActivity;
import com.ds365.order.activity.ProductDetailActivity;
import com.ds365.order.activity.ShakeActivity;
import com.ds365.order.activity.ShakeProduct;
import com.ds365.order.discount_coupon.activity.MyDiscount_coupon;
import com.ds365.order.main_page.activity.MianTabHostActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 63, 66 and 68: the coupon-activity page, a shake for a random product, the guide pages. */
@Config(shadows = ShakeGuideCouponPageTest.PostingWebView.class)
public class ShakeGuideCouponPageTest extends ExtrasBase {

	/** A web view that posts its form to the shop server as a device's does and hands the page's title to its client. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Robolectric injects the real WebView here, and it is passed on to the client callbacks.
		 */
		@RealObject
		WebView real;
		/**
		 * posted holds the last request body as text, and title holds the text the last response
		 * gave inside its title element.
		 */
		String posted, title;

		@Implementation
		protected void postUrl(String url, byte[] data) throws Exception {
			// A null URL is ignored, so no request is made and no callback runs.
			if (url == null) {
				return;
			}
			posted = new String(data, UTF_8);
			// Enabling output makes HttpURLConnection send a POST carrying the raw form bytes.
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(data);
			// A status of 400 or above has no input stream, so the error stream is read instead;
			// the title is taken either way.
			try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
				// The DOTALL pattern keeps the text between the last pair of title tags, because
				// the leading .* is greedy; a body without title tags stays whole as the title.
				title = new String(in.readAllBytes(), UTF_8).replaceFirst("(?s).*<title>(.*?)</title>.*", "$1");
			}
			// loadUrl records the URL as the last one loaded, and the test reads it back, before
			// the client hears of the load.
			loadUrl(url);
			// The client gets start and then finish, in the order a real load reports them, so the
			// activity's handlers run as they would on a device.
			getWebViewClient().onPageStarted(real, url, null);
			getWebViewClient().onPageFinished(real, url);
		}

		@Implementation
		protected String getTitle() {
			// Returns the title from the last post, or null if nothing was posted.
			return title;
		}
	}

	/**
	 * Builds the coupon page straight from an intent; a null url leaves the extra out, so the page
	 * runs its missing-URL path.
	 */
	private CouponWebViewActivity couponPage(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponWebViewActivity.class);
		return Robolectric.buildActivity(CouponWebViewActivity.class, url == null ? intent : intent.putExtra("url", url)).setup().get();
	}

	@Test
	public void couponPagePostsTheUserAndOpensMyCoupons() {
		loginAs("13800000000", "123456");
		// Logged in as user 1, the page posts the form body UserId=1, and its header takes the
		// served page's title.
		CouponWebViewActivity page = couponPage(baseUrl() + "/home/activity?id=1");
		PostingWebView web = (PostingWebView) Shadow.extract(page.findViewById(R.id.content_webview));
		assertEquals("UserId=1", web.posted);
		assertEquals(baseUrl() + "/home/activity?id=1", web.getLastLoadedUrl());
		assertEquals("领券中心", text(page, R.id.web_title));
		assertEquals(View.VISIBLE, page.findViewById(R.id.my_coupon_text).getVisibility());
		page.findViewById(R.id.my_coupon_text).performClick();
		// While logged in, the my-coupons link opens the coupon list.
		next(page, MyDiscount_coupon.class);
		page.findViewById(R.id.head_gobackTV).performClick();
		assertTrue(page.isFinishing());

		// With USERID set to -1, the my-coupons link only shows the login-state toast and starts
		// nothing.
		GloableParams.USERID = -1;
		CouponWebViewActivity out = couponPage(baseUrl() + "/home/activity?id=1");
		out.findViewById(R.id.my_coupon_text).performClick();
		assertEquals("登录状态错误，请登录", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(out).getNextStartedActivity());
		// Without a url extra the page shows the network-busy toast instead of loading.
		couponPage(null);
		assertEquals("网络连接繁忙,请稍后再试！！！", ShadowToast.getTextOfLatestToast());
	}

	private static String baseUrl() {
		return RuntimeEnvironment.getApplication().getString(R.string.interface_address).replaceFirst("^(https?://[^/]+).*$", "$1");
	}

	/** Shakes the phone on the shake screen and returns the product screen it opened. */
	private ShakeProduct shake() {
		// Each call launches the app anew and reaches the shake screen from the home tab's shake
		// entry.
		MianTabHostActivity host = launch();
		MainHomeActivity home = currentTab(host, MainHomeActivity.class);
		home.findViewById(R.id.shakeOK_RL).performClick();
		ActivityController<ShakeActivity> screen = next(home, ShakeActivity.class);
		ShakeActivity shake = screen.get();
		SensorManager sm = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Two readings are sent, the second far from the first on x (3, then 25), so the shake
		// screen sees a sudden change rather than a single reading.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 3, 4, 9.8f }).build());
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 25, 5, 9.8f }).build());
		// The product screen is not started at once, so each poll advances the main looper by 100
		// ms and then checks whether a start was queued.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(shake).peekNextStartedActivity() != null;
		});
		// The shaking toast appears before the product screen opens.
		assertEquals("==正在摇动手机。==", ShadowToast.getTextOfLatestToast());
		ShakeProduct product = next(shake, ShakeProduct.class).get();
		// The shake screen is paused and stopped so it no longer runs after the product screen is
		// returned, and settle lets the remaining work finish.
		screen.pause().stop();
		settle();
		return product;
	}

	@Test
	public void shakeShowsARandomProductThatOpensItsDetailOrComeAgain() {
		// Robolectric's MediaPlayer needs media info for every source; a 300 ms length with no
		// preparation delay lets the shake sound play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Robolectric's sensor manager has no accelerometer until one is added, and without it
		// getDefaultSensor in shake() would find none.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ShakeProduct product = shake();
		String name = text(product, R.id.shake_product_name);
		assertTrue(name, name.length() > 0);
		assertTrue(text(product, R.id.shake_product_jdprice_content).startsWith("店商价:"));
		assertTrue(text(product, R.id.shake_product_jdprice).startsWith("原价:"));
		// The detail button opens product detail with a positive pId.
		product.findViewById(R.id.shake_product_detail_btn).performClick();
		Intent detail = shadowOf(product).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getIntExtra("pId", 0) > 0);

		// Setting zero stock for every product id from 1 to 30 leaves nothing to pick. The second
		// shake then ends with the come-again toast and a finishing screen whose detail button
		// starts nothing.
		for (int id = 1; id <= 30; id++) {
			server.setStock(id, 0, 0);
		}
		ShakeProduct none = shake();
		assertEquals("请 下 次 再 来  ！", ShadowToast.getTextOfLatestToast());
		assertTrue(none.isFinishing());
		none.findViewById(R.id.shake_product_detail_btn).performClick();
		assertEquals(null, shadowOf(none).getNextStartedActivity());
	}

	@Test
	public void guidePagesShowTheirProductsPicturesAndTheLastOpensTheTabs() {
		// The guide screen fills its pager adapter in the background, so the test waits for the
		// adapter before counting two pages.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// A throwaway parent lets the adapter build each page without attaching it to the pager.
		FrameLayout parent = new FrameLayout(guide);
		((View) pager.getAdapter().instantiateItem(parent, 0)).findViewById(R.id.image).performClick();
		// Tapping the first page's image starts nothing; only the last page's image opens the tab
		// host and finishes the guide.
		assertEquals(null, shadowOf(guide).getNextStartedActivity());
		((View) pager.getAdapter().instantiateItem(parent, 1)).findViewById(R.id.image).performClick();
		next(guide, MianTabHostActivity.class);
		assertTrue(guide.isFinishing());
	}
}
