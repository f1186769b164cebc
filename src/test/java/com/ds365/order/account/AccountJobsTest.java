/*
 * Robolectric tests walk through the account screens reached from the My Center tab and the
 * settings screen: log in, register with an SMS code, reset a forgotten password two ways, change
 * the password, edit personal info, change or bind a phone, and log out. Each test types into
 * TextViews, clicks views and builds the next activity from the intent the previous one started.
 * It then checks toasts, finishing state, the "config" preferences, GloableParams statics and the
 * cart rows kept with xUtils DbUtils. The MyCentreEngine calls the account services directly to
 * confirm what the server now accepts, and server.lastSmsCode supplies the codes that were sent.
 */
package com.ds365.order.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.ShopTestBase;
import com.ds365.order.activity.BindPhoneConfigActivity;
import com.ds365.order.activity.EditPasswordActivity;
import com.ds365.order.activity.EditPersonInfo;
import com.ds365.order.activity.FindPasswordActivity;
import com.ds365.order.activity.FindPasswordNewActivity;
import com.ds365.order.activity.FindPasswordSMSConfigActivity;
import com.ds365.order.activity.LoginActivity;
import com.ds365.order.activity.MainHomeActivity;
import com.ds365.order.activity.MyCenterActivity;
import com.ds365.order.activity.ProductDetailActivity;
import com.ds365.order.activity.RegisterActivity;
import com.ds365.order.activity.RegisterSMSConfigActivity;
import com.ds365.order.activity.RegisterStatementActivity;
import com.ds365.order.activity.ResetBindSMSConfigActivity;
import com.ds365.order.activity.ResetPasswordActivity;
import com.ds365.order.activity.ResetPwdActivity;
import com.ds365.order.activity.SettingFragment;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.SaveGoodsInfo;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.ds365.order.util.BeanFactory;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 44–51: log in, register, forgotten password, change password, personal info, phone, log out. */
public class AccountJobsTest extends ShopTestBase {

	/**
	 * Used only by logIn and otherAccount, so server state can be checked or prepared without the
	 * screens; JUnit 4 creates a new test instance, and so a new field, for each test method.
	 */
	private final MyCentreEngine centre = BeanFactory.getImpl(MyCentreEngine.class);

	/**
	 * View.performClick returns true only when a click listener ran, so a view with no listener
	 * fails here rather than at a later assertion.
	 */
	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	/**
	 * setText fires any TextWatcher on the field, so typing alone can show a toast or change other
	 * views, as the change-phone test relies on.
	 */
	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the user's action and waits for the toast it shows. */
	private void toast(String expected, Runnable action) {
		// Clearing earlier toasts matters because texts such as 验证码发送中 repeat within a test, and
		// an old one could satisfy the wait before the action has run.
		ShadowToast.reset();
		action.run();
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Opens the screen that the activity started last. */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call must
		// follow exactly one started screen; with none queued, getComponent throws
		// NullPointerException. The same Intent is used to build the new screen, so whatever it
		// carries reaches its onCreate.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The same name and mode 0 (MODE_PRIVATE) as the screens read, so assertions see what they
	 * wrote.
	 */
	private static SharedPreferences config() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	}

	/**
	 * Writes one cart row; the tests use user id -100 for rows that belong to no logged-in user.
	 */
	private static void cartLine(int userId, int productId, int number) throws Exception {
		Product p = new Product();
		p.setUserId(userId);
		p.setId(productId);
		p.setNumber(number);
		DbUtils.create(RuntimeEnvironment.getApplication()).save(p);
	}

	/**
	 * Matches rows on the userId column only, so rows of other users are ignored.
	 */
	private static List<Product> cartLines(int userId) throws Exception {
		return DbUtils.create(RuntimeEnvironment.getApplication()).findAll(Selector.from(Product.class).where("userId", "=", userId));
	}

	/**
	 * Builds a new tab host and clicks radio_e, the radio whose tab is MyCenterActivity.
	 */
	private MyCenterActivity myCenter() {
		MianTabHostActivity host = Robolectric.buildActivity(MianTabHostActivity.class).setup().get();
		host.findViewById(R.id.radio_e).performClick();
		return currentTab(host, MyCenterActivity.class);
	}

	/**
	 * The login text must be visible, which holds only while no user is logged in, before it is
	 * clicked to start LoginActivity.
	 */
	private LoginActivity loginScreen() {
		MyCenterActivity center = myCenter();
		assertEquals(View.VISIBLE, center.findViewById(R.id.my_center_register_login_TV).getVisibility());
		click(center, R.id.my_center_register_login_TV);
		return next(center, LoginActivity.class);
	}

	/** The first login on the device asks first; its "登录" goes on. */
	private static void confirmFirstLogin() {
		// The prompt appears on every press of the login button, before any input is checked, so
		// callers confirm it even when a validation toast is expected. getLatestAlertDialog
		// returns the most recently shown dialog, so this must run right after that click.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该账户登录成功后,将无法使用其它帐号登录", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}

	/**
	 * Opens the settings screen through setting_ok_TV on the My Center tab.
	 */
	private SettingFragment settings() {
		MyCenterActivity center = myCenter();
		click(center, R.id.setting_ok_TV);
		return next(center, SettingFragment.class);
	}

	/**
	 * Calls the login service directly; the tests treat a null result as rejected credentials.
	 */
	private UserInfo logIn(String name, String password) {
		UserInfo userInfo = new UserInfo();
		userInfo.setUserName(name);
		userInfo.setPassword(password);
		return centre.getServiceLoginInfo(userInfo);
	}

	/** A second phone account, registered as RegisterActivity does. */
	private void otherAccount(String phone) {
		// The code request comes before registering, in the same order as the registration
		// screens.
		assertNotNull(centre.getServiceRegistSMSCode(phone));
		UserInfo userInfo = new UserInfo();
		userInfo.setUserName(phone);
		userInfo.setPassword("123456");
		assertNotNull(centre.getServiceRegistUser(userInfo));
	}

	/** Picks the item of the single-choice dialog that the click opened. */
	private static void choose(Activity a, int id, int item) {
		click(a, id);
		// clickOnItem selects by index in the dialog's list; the index order is set by the screen
		// that built the list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Sets the birthday wheels (year, month 1-12, day) and confirms. */
	private static void birthday(EditPersonInfo info, int year, int month, int day) {
		click(info, R.id.seleteBrithdayLL);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's view holds the year, month and day NumberPickers as children 0, 1 and 2 in
		// that order.
		ViewGroup wheels = (ViewGroup) shadowOf(dialog).getView();
		((NumberPicker) wheels.getChildAt(0)).setValue(year);
		((NumberPicker) wheels.getChildAt(1)).setValue(month);
		((NumberPicker) wheels.getChildAt(2)).setValue(day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Posted work runs before returning, so the birthday field or the rejection toast is in
		// place when the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private EditPersonInfo personInfo(SettingFragment setting) {
		click(setting, R.id.my_info_lin);
		EditPersonInfo info = next(setting, EditPersonInfo.class);
		// settle runs before returning, so the user data the screen loads has filled its fields
		// before the test reads or edits them.
		settle();
		return info;
	}

	/**
	 * Guest rows are product 101 × 2 and 102 × 1, and user 1 already has 101 × 3. After login, no
	 * guest rows remain and user 1 has two rows: 101 with 3 + 2 = 5 and 102 moved over.
	 * usernamePSW must not be stored.
	 */
	@Test
	public void job44_logInStoresTheUserAndMovesTheGuestCart() throws Exception {
		cartLine(-100, 101, 2);
		cartLine(-100, 102, 1);
		cartLine(1, 101, 3);
		LoginActivity login = loginScreen();
		type(login, R.id.username_et, "13800000000");
		type(login, R.id.password_et, "123456");
		toast("登录成功", () -> {
			click(login, R.id.login_text);
			confirmFirstLogin();
		});
		assertTrue(login.isFinishing());
		assertEquals(1, GloableParams.USERID);
		assertEquals(1, config().getInt("userId", -1));
		assertFalse(config().contains("usernamePSW"));
		assertTrue(cartLines(-100).isEmpty());
		List<Product> mine = cartLines(1);
		assertEquals(2, mine.size());
		// findAll gives no set row order, so the row for product 101 is picked from either
		// position.
		assertEquals(5, mine.get(0).getId() == 101 ? mine.get(0).getNumber() : mine.get(1).getNumber());
		// the device now holds its account, so the next login asks no more
		List<SaveGoodsInfo> kept = DbUtils.create(login).findAll(SaveGoodsInfo.class);
		assertEquals("13800000000", kept.get(0).getName());
	}

	/**
	 * The checks come in order: no phone, then no password, then the five-character password
	 * "12345". A wrong six-digit password shows no checked toast, but after settle the screen must
	 * still be open and userId must stay -1.
	 */
	@Test
	public void loginSaysWhatIsMissingAndAWrongPasswordStaysLoggedOut() {
		LoginActivity login = loginScreen();
		toast("请输入您的手机号！", () -> {
			click(login, R.id.login_text);
			confirmFirstLogin();
		});
		type(login, R.id.username_et, "13800000000");
		toast("请输入您的密码！", () -> {
			click(login, R.id.login_text);
			confirmFirstLogin();
		});
		type(login, R.id.password_et, "12345");
		toast("密码输入错误！", () -> {
			click(login, R.id.login_text);
			confirmFirstLogin();
		});
		type(login, R.id.password_et, "654321");
		click(login, R.id.login_text);
		confirmFirstLogin();
		settle();
		assertFalse(login.isFinishing());
		assertEquals(-1, GloableParams.USERID);
		assertEquals(-1, config().getInt("userId", -1));
	}

	/**
	 * LoginActivity starts the SMS screen for a result, and the SMS screen starts RegisterActivity
	 * the same way. An already registered phone and a wrong code are refused, and the correct code
	 * comes from the server. Registering afterwards sets GloableParams.USERID to the new account's
	 * id, as the final login confirms.
	 */
	@Test
	public void job45_registerANewAccountThatCanLogIn() {
		LoginActivity login = loginScreen();
		click(login, R.id.register_tv);
		IntentForResult toSms = shadowOf(login).getNextStartedActivityForResult();
		RegisterSMSConfigActivity sms = Robolectric.buildActivity(RegisterSMSConfigActivity.class, toSms.intent).setup().get();
		type(sms, R.id.username_et, "13800000000");
		toast("该手机号已经注册,请更换手机号!", () -> click(sms, R.id.register_sms_TV));
		type(sms, R.id.username_et, "13912345678");
		toast("验证码发送中,请注意查收！", () -> click(sms, R.id.register_sms_TV));
		type(sms, R.id.smscode_ET, "12345");
		toast("请填写正确的验证码", () -> click(sms, R.id.register_ok));
		type(sms, R.id.smscode_ET, server.lastSmsCode("13912345678"));
		click(sms, R.id.register_ok);
		IntentForResult toRegister = shadowOf(sms).getNextStartedActivityForResult();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
		assertEquals("手机号：13912345678", text(register, R.id.register_phone_TV));

		click(register, R.id.register_statement_TV);
		RegisterStatementActivity terms = next(register, RegisterStatementActivity.class);
		WebView page = (WebView) terms.findViewById(R.id.registState_WV);
		// The terms page is loaded through loadDataWithBaseURL, possibly after a delay, so the
		// test waits until the shadow records the data.
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("用户注册协议"));

		type(register, R.id.register_nickname_ET, "新开小店");
		type(register, R.id.register_password_ET, "abc123");
		type(register, R.id.register_config_password_ET, "abc124");
		toast("前后密码不一致，请重新设置！", () -> click(register, R.id.register_submit_TV));
		type(register, R.id.register_config_password_ET, "abc123");
		toast("注册成功", () -> click(register, R.id.register_submit_TV));
		assertTrue(register.isFinishing());
		// Each activity here was built separately, so each result code is handed back by hand; the
		// SMS screen and then the login screen must finish once they receive it.
		shadowOf(sms).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), null);
		assertTrue(sms.isFinishing());
		shadowOf(login).receiveResult(toSms.intent, shadowOf(sms).getResultCode(), null);
		assertTrue(login.isFinishing());
		UserInfo user = logIn("13912345678", "abc123");
		assertEquals(GloableParams.USERID, user.getUserId());
		assertEquals("新开小店", user.getNickName());
	}

	@Test
	public void registerTakesA19Number() {
		LoginActivity login = loginScreen();
		click(login, R.id.register_tv);
		RegisterSMSConfigActivity sms = Robolectric.buildActivity(RegisterSMSConfigActivity.class, shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		type(sms, R.id.username_et, "19912345678");
		toast("验证码发送中,请注意查收！", () -> click(sms, R.id.register_sms_TV));
		type(sms, R.id.smscode_ET, server.lastSmsCode("19912345678"));
		click(sms, R.id.register_ok);
		assertEquals(RegisterActivity.class.getName(), shadowOf(sms).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * The reset opens LoginActivity with the phone already filled in. After logging in with the
	 * new password, the old password 123456 must be rejected by the server.
	 */
	@Test
	public void job46_resetAForgottenPasswordFromTheLoginScreen() {
		LoginActivity login = loginScreen();
		click(login, R.id.find_password_tv);
		FindPasswordNewActivity find = next(login, FindPasswordNewActivity.class);
		type(find, R.id.username_et, "13800000000");
		toast("验证码发送中,请注意查收！", () -> click(find, R.id.register_sms_TV));
		type(find, R.id.smscode_ET, server.lastSmsCode("13800000000"));
		click(find, R.id.register_ok);
		ResetPwdActivity reset = next(find, ResetPwdActivity.class);
		type(reset, R.id.new_password_et, "654321");
		type(reset, R.id.insure_new_password_et, "654321");
		toast("恭喜您密码修改成功，请重新登录！", () -> click(reset, R.id.editpassword_text));
		LoginActivity again = next(reset, LoginActivity.class);
		assertEquals("13800000000", text(again, R.id.username_et));
		type(again, R.id.password_et, "654321");
		toast("登录成功", () -> {
			click(again, R.id.login_text);
			confirmFirstLogin();
		});
		assertNull(logIn("13800000000", "123456"));
	}

	/**
	 * The order tested is a malformed phone, an unregistered phone, a code typed before one was
	 * requested (请您获取验证码), a wrong code and mismatched passwords; at the end the original password
	 * must still work.
	 */
	@Test
	public void forgottenPasswordChecksPhoneCodeAndRepeat() {
		LoginActivity login = loginScreen();
		click(login, R.id.find_password_tv);
		FindPasswordNewActivity find = next(login, FindPasswordNewActivity.class);
		type(find, R.id.username_et, "12345");
		toast("手机号码格式输入错误", () -> click(find, R.id.register_sms_TV));
		type(find, R.id.username_et, "13912345678");
		toast("未注册的手机号！！！", () -> click(find, R.id.register_sms_TV));
		type(find, R.id.username_et, "13800000000");
		type(find, R.id.smscode_ET, "123456");
		toast("请您获取验证码", () -> click(find, R.id.register_ok));
		toast("验证码发送中,请注意查收！", () -> click(find, R.id.register_sms_TV));
		type(find, R.id.smscode_ET, "12345");
		toast("验证码输入错误", () -> click(find, R.id.register_ok));
		type(find, R.id.smscode_ET, server.lastSmsCode("13800000000"));
		click(find, R.id.register_ok);
		ResetPwdActivity reset = next(find, ResetPwdActivity.class);
		type(reset, R.id.new_password_et, "654321");
		type(reset, R.id.insure_new_password_et, "654320");
		toast("前后密码不一致，请重新设置！", () -> click(reset, R.id.editpassword_text));
		assertNotNull(logIn("13800000000", "123456"));
	}

	@Test
	public void job46_resetAForgottenPasswordFromChangePassword() {
		loginAs("13800000000", "123456");
		SettingFragment setting = settings();
		click(setting, R.id.my_change_password);
		EditPasswordActivity edit = next(setting, EditPasswordActivity.class);
		click(edit, R.id.callPassword_text);
		FindPasswordActivity find = next(edit, FindPasswordActivity.class);
		type(find, R.id.username_et, "13912345678");
		// The code is copied from the text shown in register_sms_TV, so this screen checks what it
		// displays itself rather than a code sent by SMS.
		type(find, R.id.smscode_ET, text(find, R.id.register_sms_TV));
		toast("未注册的手机号！！！", () -> click(find, R.id.register_ok));
		type(find, R.id.username_et, "13800000000");
		type(find, R.id.smscode_ET, "12345");
		toast("请填写正确的验证码", () -> click(find, R.id.register_ok));
		type(find, R.id.smscode_ET, text(find, R.id.register_sms_TV));
		click(find, R.id.register_ok);
		// The next screen starts asynchronously; peekNextStartedActivity leaves the intent queued
		// so that next can still take it.
		waitFor(() -> shadowOf(find).peekNextStartedActivity() != null);
		FindPasswordSMSConfigActivity sms = next(find, FindPasswordSMSConfigActivity.class);
		// No reset here, because FindPasswordSMSConfigActivity sends its code as it opens, before
		// anything is clicked.
		waitFor(() -> "验证码发送中,请注意查收！".equals(ShadowToast.getTextOfLatestToast()));
		type(sms, R.id.smscode_ET, "12345");
		toast("验证码输入错误", () -> click(sms, R.id.register_ok));
		type(sms, R.id.smscode_ET, server.lastSmsCode("13800000000"));
		click(sms, R.id.register_ok);
		ResetPasswordActivity reset = next(sms, ResetPasswordActivity.class);
		type(reset, R.id.new_password_et, "abc654");
		type(reset, R.id.config_password_et, "abc653");
		toast("前后密码不一致，请重新设置！", () -> click(reset, R.id.editpassword_text));
		type(reset, R.id.config_password_et, "abc654");
		toast("恭喜您,重置密码成功！！！", () -> click(reset, R.id.editpassword_text));
		next(reset, LoginActivity.class);
		assertNotNull(logIn("13800000000", "abc654"));
	}

	/**
	 * A successful change must finish both the edit and settings screens, open login, and set
	 * userId to -1 while keeping the username in "config"; only the new password logs in
	 * afterwards.
	 */
	@Test
	public void job47_changePasswordLogsOutAndOpensLogin() {
		loginAs("13800000000", "123456");
		SettingFragment setting = settings();
		click(setting, R.id.my_change_password);
		EditPasswordActivity edit = next(setting, EditPasswordActivity.class);
		type(edit, R.id.oldPassword_et, "123456");
		type(edit, R.id.new_password_et, "abc123");
		type(edit, R.id.config_password_et, "abc123");
		toast("修改成功！！！", () -> click(edit, R.id.editpassword_text));
		assertTrue(edit.isFinishing());
		assertTrue(setting.isFinishing());
		next(edit, LoginActivity.class);
		assertEquals(-1, GloableParams.USERID);
		assertEquals(-1, config().getInt("userId", 0));
		assertEquals("13800000000", config().getString("username", ""));
		assertNull(logIn("13800000000", "123456"));
		assertNotNull(logIn("13800000000", "abc123"));
	}

	/**
	 * Empty, short and mismatched inputs are refused one at a time in this order. The wrong old
	 * password 999999 gets through them all and fails as 修改失败, leaving user 1 logged in with the
	 * old password still valid.
	 */
	@Test
	public void changePasswordChecksItsInput() {
		loginAs("13800000000", "123456");
		SettingFragment setting = settings();
		click(setting, R.id.my_change_password);
		EditPasswordActivity edit = next(setting, EditPasswordActivity.class);
		toast("原密码不能为空", () -> click(edit, R.id.editpassword_text));
		type(edit, R.id.oldPassword_et, "999999");
		toast("新密码不能为空", () -> click(edit, R.id.editpassword_text));
		type(edit, R.id.new_password_et, "abc12");
		toast("密码长度至少为6位", () -> click(edit, R.id.editpassword_text));
		type(edit, R.id.new_password_et, "abc123");
		type(edit, R.id.config_password_et, "abc124");
		toast("两次新密码输入不一致", () -> click(edit, R.id.editpassword_text));
		type(edit, R.id.config_password_et, "abc123");
		toast("修改失败！！！", () -> click(edit, R.id.editpassword_text));
		assertFalse(edit.isFinishing());
		assertEquals(1, GloableParams.USERID);
		assertNotNull(logIn("13800000000", "123456"));
	}

	/**
	 * The birthday wheels at 1990, 5, 20 must show as 1990-05-20, with month and day padded to two
	 * digits. City item 1 and district item 1 must give 深圳市 and 福田区, and after saving, a reopened
	 * screen must show every value again.
	 */
	@Test
	public void job48_editPersonalInfoAndSeeItOnReopening() {
		loginAs("ds365test", "123456");
		SettingFragment setting = settings();
		EditPersonInfo info = personInfo(setting);
		type(info, R.id.edit_nick_name, "小王商店");
		type(info, R.id.edit_Email_ET, "wang@example.com");
		type(info, R.id.Edit_mobile_ET, "13911112222");
		type(info, R.id.edit_TEL_ET, "0755-1234567");
		info.findViewById(R.id.man).performClick();
		birthday(info, 1990, 5, 20);
		assertEquals("1990-05-20", text(info, R.id.editBrithdayET));
		choose(info, R.id.usetInfoCity, 1);
		choose(info, R.id.add_address_province, 1);
		assertEquals("深圳市", text(info, R.id.usetInfoCity));
		assertEquals("福田区", text(info, R.id.add_address_province));
		toast("修改成功！！！", () -> click(info, R.id.updateInfo_okTV));
		assertTrue(info.isFinishing());

		EditPersonInfo again = personInfo(setting);
		assertEquals("小王商店", text(again, R.id.edit_nick_name));
		assertEquals("wang@example.com", text(again, R.id.edit_Email_ET));
		assertEquals("13911112222", text(again, R.id.Edit_mobile_ET));
		assertEquals("0755-1234567", text(again, R.id.edit_TEL_ET));
		assertEquals("1990-05-20", text(again, R.id.editBrithdayET));
		assertEquals("深圳市", text(again, R.id.usetInfoCity));
		assertEquals("福田区", text(again, R.id.add_address_province));
		assertTrue(((android.widget.RadioButton) again.findViewById(R.id.man)).isChecked());
	}

	/**
	 * Choosing a city and then leaving with the back view saves nothing, so saving from a fresh
	 * screen keeps the district the server already had, 天河区.
	 */
	@Test
	public void personalInfoKeepsTheLoadedRegionWhenThePickersAreLeft() {
		loginAs("13800000000", "123456");
		SettingFragment setting = settings();
		EditPersonInfo info = personInfo(setting);
		choose(info, R.id.usetInfoCity, 1);
		click(info, R.id.head_gobackTV);
		EditPersonInfo again = personInfo(setting);
		toast("修改成功！！！", () -> click(again, R.id.updateInfo_okTV));
		assertEquals("天河区", text(personInfo(setting), R.id.add_address_province));
	}

	/**
	 * An empty email passes, but the empty region then blocks saving. Next year's 1 January is
	 * refused and the birthday field stays empty, and the server's phone for the account is still
	 * "".
	 */
	@Test
	public void personalInfoChecksEmailRegionPhoneAndBirthday() {
		loginAs("ds365test", "123456");
		EditPersonInfo info = personInfo(settings());
		type(info, R.id.edit_Email_ET, "wang@");
		toast("请输入正确的邮箱", () -> click(info, R.id.updateInfo_okTV));
		type(info, R.id.edit_Email_ET, "");
		toast("区域地址不能为空", () -> click(info, R.id.updateInfo_okTV));
		choose(info, R.id.usetInfoCity, 0);
		choose(info, R.id.add_address_province, 0);
		type(info, R.id.Edit_mobile_ET, "12345");
		toast("请输入正确的手机号", () -> click(info, R.id.updateInfo_okTV));
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		toast("请您选择今天之前的日期", () -> birthday(info, nextYear, 1, 1));
		assertEquals("", text(info, R.id.editBrithdayET));
		assertFalse(info.isFinishing());
		assertEquals("", logIn("ds365test", "123456").getPhone());
	}

	/** The change-phone screen that user 1 opens from the settings. */
	private ResetBindSMSConfigActivity changePhone() {
		// The change-phone flow always runs as user 1, so the tests that call this compare against
		// 13800000000.
		loginAs("13800000000", "123456");
		SettingFragment setting = settings();
		click(setting, R.id.resetbind_linL);
		return next(setting, ResetBindSMSConfigActivity.class);
	}

	/**
	 * After the change, "config" and GloableParams.userInfo must both hold the new number. The
	 * server must log user 1 in with it and reject the old number.
	 */
	@Test
	public void job49_changeTheBoundPhoneNumber() {
		ResetBindSMSConfigActivity bind = changePhone();
		type(bind, R.id.username_et, "13933334444");
		assertTrue(bind.findViewById(R.id.register_sms_TV).isClickable());
		toast("验证码发送中,请注意查收！", () -> click(bind, R.id.register_sms_TV));
		type(bind, R.id.smscode_ET, server.lastSmsCode("13933334444"));
		toast("恭喜您,重置手机号成功！！！", () -> click(bind, R.id.register_ok));
		assertTrue(bind.isFinishing());
		assertEquals("13933334444", config().getString("username", ""));
		assertEquals("13933334444", GloableParams.userInfo.getUserName());
		assertEquals(1, logIn("13933334444", "123456").getUserId());
		assertNull(logIn("13800000000", "123456"));
	}

	/**
	 * A number starting with 16 must pass the phone check, leaving the code button clickable and
	 * sending the code.
	 */
	@Test
	public void changePhoneTakesA16Number() {
		ResetBindSMSConfigActivity bind = changePhone();
		type(bind, R.id.username_et, "16633334444");
		assertTrue(bind.findViewById(R.id.register_sms_TV).isClickable());
		toast("验证码发送中,请注意查收！", () -> click(bind, R.id.register_sms_TV));
	}

	@Test
	public void changePhoneRefusesSameOrTakenNumberAndBadCode() {
		// Registering 13911112222 first makes it a taken number for the check below.
		otherAccount("13911112222");
		ResetBindSMSConfigActivity bind = changePhone();
		// Typing the current number is enough to show this toast, through the field's text
		// listener, and the code button must then be unclickable.
		toast("修改的手机号和原来的手机号一致", () -> type(bind, R.id.username_et, "13800000000"));
		assertFalse(bind.findViewById(R.id.register_sms_TV).isClickable());
		type(bind, R.id.username_et, "13911112222");
		toast("该手机号已经注册,请更换手机号码!", () -> click(bind, R.id.register_sms_TV));
		type(bind, R.id.username_et, "13933334444");
		type(bind, R.id.smscode_ET, "123456");
		toast("请您获取验证码", () -> click(bind, R.id.register_ok));
		toast("验证码发送中,请注意查收！", () -> click(bind, R.id.register_sms_TV));
		type(bind, R.id.smscode_ET, "12345");
		toast("请填写正确的验证码", () -> click(bind, R.id.register_ok));
		assertFalse(bind.isFinishing());
		assertNotNull(logIn("13800000000", "123456"));
	}

	/**
	 * The ds365test account has no phone, so opening a product shows the bind prompt. The call
	 * dialog's OK must start an intent with a tel: URI. After a taken number and a wrong code are
	 * refused, binding succeeds, and the new phone must log into user id 2, the account that was
	 * logged in.
	 */
	@Test
	public void job50_bindAPhoneFromTheProductDetailPrompt() {
		loginAs("ds365test", "123456");
		MainHomeActivity home = currentTab(launch(), MainHomeActivity.class);
		GridView grid = (GridView) home.findViewById(R.id.tuijian_Tj);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// A null view is passed; only the position 0 matters for opening the first product.
		grid.performItemClick(null, 0, 0);
		ProductDetailActivity detail = next(home, ProductDetailActivity.class);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		prompt.findViewById(R.id.resetPhoneNum_ok_TV).performClick();
		BindPhoneConfigActivity bind = next(detail, BindPhoneConfigActivity.class);
		settle();

		click(bind, R.id.bind_phone_callTV);
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("4000-000-000", ((TextView) call.findViewById(R.id.call_productNum_TV)).getText().toString());
		call.findViewById(R.id.call_productNum_ok_TV).performClick();
		assertEquals("tel:4000-000-000", shadowOf(bind).getNextStartedActivity().getData().toString());

		type(bind, R.id.username_et, "13800000000");
		toast("该手机号已经注册,请更换手机号码!", () -> click(bind, R.id.register_sms_TV));
		type(bind, R.id.username_et, "13955556666");
		toast("验证码发送中,请注意查收！", () -> click(bind, R.id.register_sms_TV));
		type(bind, R.id.smscode_ET, "12345");
		toast("请填写正确的验证码", () -> click(bind, R.id.register_ok));
		type(bind, R.id.smscode_ET, server.lastSmsCode("13955556666"));
		toast("恭喜您,绑定手机号成功！！！", () -> click(bind, R.id.register_ok));
		// Nothing has started right after the success toast; advancing the looper by two seconds
		// lets the delayed start of MyCenterActivity run.
		assertNull(shadowOf(bind).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		next(bind, MyCenterActivity.class);
		assertEquals(2, logIn("13955556666", "123456").getUserId());
	}

	/**
	 * User 1 has product 101 × 2 and the guest has 102 × 1. Confirming the logout must remove only
	 * user 1's row, keeping the one guest row, set USERID and the stored userId to -1 and clear
	 * userInfo. loginScreen then checks that the login text is visible again.
	 */
	@Test
	public void job51_logOutRemovesTheUsersCartAndShowsLogin() throws Exception {
		loginAs("13800000000", "123456");
		cartLine(1, 101, 2);
		cartLine(-100, 102, 1);
		SettingFragment setting = settings();
		click(setting, R.id.loginOut_text);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出吗？", shadowOf(ask).getMessage().toString());
		toast("注销成功!", () -> ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		assertTrue(setting.isFinishing());
		assertTrue(cartLines(1).isEmpty());
		assertEquals(1, cartLines(-100).size());
		assertEquals(-1, GloableParams.USERID);
		assertEquals(-1, config().getInt("userId", 0));
		assertNull(GloableParams.userInfo);
		loginScreen();
	}
}
