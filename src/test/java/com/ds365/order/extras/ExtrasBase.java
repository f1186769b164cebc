package com.ds365.order.extras;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.ShopTestBase;
import com.ds365.order.activity.MyCenterActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the my-centre and extras tests share: the my-centre tab from the launcher, the screen a click opened. */
abstract class ExtrasBase extends ShopTestBase {

	/** The my-centre tab as the user reaches it from the launcher. */
	MyCenterActivity centre() {
		com.ds365.order.main_page.activity.MianTabHostActivity host = launch();
		host.findViewById(R.id.radio_e).performClick();
		return currentTab(host, MyCenterActivity.class);
	}

	/** Starts the screen that the last click on from opened. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
