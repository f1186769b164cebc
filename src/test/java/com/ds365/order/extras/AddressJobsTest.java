/*
 * Drives the address screens under Robolectric, from MyCenterActivity to AddressManageActivity to
 * AddAddressActivity and back. The addresses helper opens the list and waits for its fetch. The
 * edit helper opens the editor from a row, or from the add button when row is negative, and stops
 * the list behind it. The submit helper clicks an editor button, waits for the editor to finish,
 * checks its toast and restarts the list so it shows the refetched addresses. The tests cover the
 * redirect to login when no one is logged in, a filled list against the empty state, the editor's
 * input checks, add then edit, and making an address the default then deleting it.
 */
package com.ds365.order.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.activity.AddAddressActivity;
import com.ds365.order.activity.AddressManageActivity;
import com.ds365.order.activity.LoginActivity;
import com.ds365.order.activity.MyCenterActivity;
import com.ds365.order.bean.AddressInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 59–60: the address list of my centre; add, edit, make default and delete through AddAddressActivity. */
public class AddressJobsTest extends ExtrasBase {

	/**
	 * The list screen's ListView; every row check goes through its adapter.
	 */
	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.address_manage_list);
	}

	/**
	 * Builds row i afresh from the adapter with no recycled view and reads one TextView, so no
	 * layout pass is needed.
	 */
	private static String row(ListView lv, int i, int id) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * next() returns the controller of the activity the click started, and settle() lets its
	 * address fetch complete before rows are read.
	 */
	private ActivityController<AddressManageActivity> addresses(MyCenterActivity centre) {
		centre.findViewById(R.id.my_address_manage).performClick();
		ActivityController<AddressManageActivity> c = next(centre, AddressManageActivity.class);
		settle();
		return c;
	}

	/** Taps a row (or the add button) and returns the editor it opened; the list screen stops meanwhile. */
	private AddAddressActivity edit(ActivityController<AddressManageActivity> list, int row) {
		ListView lv = list(list.get());
		if (row < 0) {
			list.get().findViewById(R.id.address_list_add_text).performClick();
		} else {
			// Both the position and the id passed to the item click are the row index.
			lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		}
		// Stopping the list now is what lets submit's restart() bring it back through its restart
		// path.
		list.pause().stop();
		AddAddressActivity a = next(list.get(), AddAddressActivity.class).get();
		// The region spinner gets its adapter only once the regions are loaded; the spinner
		// selections and position checks depend on that.
		waitFor(() -> ((Spinner) a.findViewById(R.id.add_address_region_SP)).getAdapter() != null);
		return a;
	}

	/** Clicks a button of the editor, waits for its toast and its end, then returns to the refetched list. */
	private void submit(AddAddressActivity a, int button, String toast, ActivityController<AddressManageActivity> list) {
		a.findViewById(button).performClick();
		// Saving is asynchronous, so the toast is checked only after the editor has finished.
		waitFor(a::isFinishing);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		list.restart().resume();
		settle();
	}

	@Test
	public void myCentreListsTheAddressesOrTheEmptyTextWithItsAddButton() {
		MyCenterActivity centre = centre();
		centre.findViewById(R.id.my_address_manage).performClick();
		// With no one logged in, the address entry leads to LoginActivity instead.
		assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());

		loginAs("13800000000", "123456");
		AddressManageActivity a = addresses(centre).get();
		assertEquals(1, list(a).getAdapter().getCount());
		assertEquals("收货人:  张三", row(list(a), 0, R.id.addressnameTV));
		assertEquals("所在地区:  广东省 广州市 天河区", row(list(a), 0, R.id.addressProvinceTV));
		assertEquals("详细地址:  天河路100号张记便利店", row(list(a), 0, R.id.addressdetailTV));
		// The add button is hidden while the list has rows.
		assertEquals(View.GONE, a.findViewById(R.id.address_list_add_text).getVisibility());

		// This account has no addresses, so the empty text and the add button show and the list is
		// hidden.
		loginAs("ds365test", "123456");
		AddressManageActivity empty = addresses(centre).get();
		assertEquals(View.VISIBLE, empty.findViewById(R.id.nullProductTV).getVisibility());
		assertEquals(View.GONE, list(empty).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.address_list_add_text).getVisibility());
	}

	@Test
	public void addFromTheEmptyListThenEditTheAddress() {
		loginAs("ds365test", "123456");
		ActivityController<AddressManageActivity> list = addresses(centre());
		AddAddressActivity add = edit(list, -1);
		// Each row gives name, phone, detail and the expected toast. In turn they hit an empty
		// name, an empty phone, a ten-digit phone starting with 2, and a detail that is only a
		// space.
		String[][] wrong = { { "", "13912345678", "x", "收货人不能为空" }, { "李四", "", "x", "手机号不能为空" },
				{ "李四", "2391234567", "x", "请输入正确的手机号" }, { "李四", "13912345678", " ", "详细地址不能为空" } };
		for (String[] w : wrong) {
			((EditText) add.findViewById(R.id.add_address_name_ET)).setText(w[0]);
			((EditText) add.findViewById(R.id.add_address_phone_ET)).setText(w[1]);
			((EditText) add.findViewById(R.id.add_address_detail_ET)).setText(w[2]);
			// Each refused save leaves the editor open, so the same editor is reused for the next
			// row.
			add.findViewById(R.id.add_address_save_TV).performClick();
			assertEquals(w[3], ShadowToast.getTextOfLatestToast());
		}
		((EditText) add.findViewById(R.id.add_address_detail_ET)).setText("南山大道1号");
		((Spinner) add.findViewById(R.id.add_address_region_SP)).setSelection(3);
		((Spinner) add.findViewById(R.id.add_address_line_SP)).setSelection(2);
		// Region index 3 is shown in the list as 广东省 深圳市 南山区.
		submit(add, R.id.add_address_save_TV, "保存成功", list);
		ListView lv = list(list.get());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("所在地区:  广东省 深圳市 南山区", row(lv, 0, R.id.addressProvinceTV));
		assertEquals(View.GONE, list.get().findViewById(R.id.address_list_add_text).getVisibility());

		AddAddressActivity edit = edit(list, 0);
		assertEquals("编辑收货地址", text(edit, R.id.add_address_title_TV));
		assertEquals("李四", text(edit, R.id.add_address_name_ET));
		// The editor restores both spinner positions from the saved address.
		assertEquals(3, ((Spinner) edit.findViewById(R.id.add_address_region_SP)).getSelectedItemPosition());
		assertEquals(2, ((Spinner) edit.findViewById(R.id.add_address_line_SP)).getSelectedItemPosition());
		assertFalse(edit.findViewById(R.id.add_address_line_SP).isEnabled());// saving an edit keeps the line
		((EditText) edit.findViewById(R.id.add_address_name_ET)).setText("王五");
		submit(edit, R.id.add_address_save_TV, "保存成功", list);
		assertEquals("收货人:  王五", row(list(list.get()), 0, R.id.addressnameTV));
		// Only the name changed, and the detail saved earlier is kept.
		assertEquals("详细地址:  南山大道1号", row(list(list.get()), 0, R.id.addressdetailTV));
	}

	@Test
	public void makeAnAddressTheDefaultThenDeleteIt() {
		loginAs("13800000000", "123456");
		AddressInfo second = new AddressInfo();
		second.setUserId(1);
		second.setName("赵六");
		second.setPhone("13700000000");
		second.setRegionId(440104);
		second.setAreaDetail("越秀路2号");
		second.setLineId(2);
		// Adds a second address for user 1 through the engine directly, and the returned list now
		// has 2 entries.
		assertEquals(2, BeanFactory.getImpl(MyCentreEngine.class).getServiceAddAddress(second).size());
		ActivityController<AddressManageActivity> list = addresses(centre());
		// The existing default, 张三, stays the first row.
		assertEquals("收货人:  张三", row(list(list.get()), 0, R.id.addressnameTV));

		AddAddressActivity edit = edit(list, 1);
		// The default button is visible when editing the address that is not the default.
		assertEquals(View.VISIBLE, edit.findViewById(R.id.add_address_default_TV).getVisibility());
		submit(edit, R.id.add_address_default_TV, "设置成功", list);
		// The new default moves to the top of the list.
		assertEquals("收货人:  赵六", row(list(list.get()), 0, R.id.addressnameTV));

		// Deleting the default leaves 张三 as the only row.
		submit(edit(list, 0), R.id.add_address_delete_TV, "删除成功", list);
		assertEquals(1, list(list.get()).getAdapter().getCount());
		assertEquals("收货人:  张三", row(list(list.get()), 0, R.id.addressnameTV));
		submit(edit(list, 0), R.id.add_address_delete_TV, "删除成功", list);
		// Once the last address is deleted, the add button shows again.
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.address_list_add_text).getVisibility());
	}
}
