/*
 * Personal centre screen: it resolves the current user id, fetches the user's profile and counters
 * in a background task, and shows either the profile header or a register/login entry. The id
 * comes from the static GloableParams.USERID, falling back to the saved "userId" preference.
 * onStart, pull-to-refresh, and onResume (when GloableParams.SUBMITOK is set) all go through
 * getUserInfo, whose network result becomes GloableParams.userInfo and is drawn by showData.
 * onClick routes each entry tap; most entries send a negative user id to the login screen first.
 * Baidu statistics events are reported only when the application's interface address contains
 * DOMAIN.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.discount_coupon.activity.MyDiscount_coupon;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.main_page.activity.MainTabBaseActivity;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.ds365.order.util.UpdateCheckUtils;
import com.ds365.order.view.PullToRefreshView;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人中心
 */
public class MyCenterActivity extends MainTabBaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {
	/** 统计事件只在此接口地址下上报 */
	private static final String DOMAIN = "http://api.shopping.example";
	private TextView my_youh, my_jif, my_huoj, setting_ok_TV;
	PullToRefreshView mPullToRefreshView;
	private LinearLayout myaddressmanage, myorder, my_favorites, my_CouponLL,
			my_look_appversionLL, my_footprint_LL, about_our_LL,
			my_feedback, my_phone_service_LL;
	private static MyCenterActivity myCenterActivity = null;
	/**
	 * 当前版本
	 */
	private TextView currentVersionTV;
	/**
	 * 昵称
	 */
	private TextView usernameTV;
	
	/**
	 * Holds the last fetched profile, or the global cached one copied in onStart; null until one
	 * is available, which is why the integral actions check it before reading points.
	 */
	private UserInfo userInfo;
	private TextView my_yue;
	private ImageView myCenterOne;
	private TextView myShopNum;
	private TextView bonusTV;

	private RelativeLayout mycenter_head_rl;
	
	private TextView my_center_register_login_TV;
	private TextView mycenterintegerchange_TV;
	public static MyCenterActivity getInstanse() {
		if (myCenterActivity == null) {
			myCenterActivity = new MyCenterActivity();
		}
		return myCenterActivity;
	}

	@Override
	protected void initCreate() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.my_center_2);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On each finger-down that reaches the activity, the soft keyboard of the focused view is
		// hidden; the focus and window token checks skip the call when nothing focused is
		// attached; the event is always passed on to super.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null) {
				if (this.getCurrentFocus().getWindowToken() != null) {
					InputMethodManager mInputMethodManager = (InputMethodManager) this
							.getSystemService(INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow(this
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// An id of zero or below counts as unknown and is reloaded from preferences with -1 as the
		// default, so an id that was never saved stays negative.
		if (GloableParams.USERID <= 0) {
			// 若内存中没有userid，则到文件中找
			GloableParams.USERID = sp.getInt("userId", -1);
		}
		// Only a positive id other than 10086 triggers a fetch; 0, negatives and 10086 hide the
		// profile header, nickname and bonus, and show the register/login entry instead.
		if (GloableParams.USERID > 0
				&& GloableParams.USERID != 10086) {
			getServiceUserInfo(GloableParams.USERID);
		} else {
			usernameTV.setVisibility(View.INVISIBLE);
			bonusTV.setVisibility(View.INVISIBLE);
			mycenterintegerchange_TV.setVisibility(View.INVISIBLE);
			mycenter_head_rl.setVisibility(View.INVISIBLE);
			my_center_register_login_TV.setVisibility(View.VISIBLE);
			currentVersionTV.setText("当前V" + getAppVersions());
		}
	}

	// 获取在线的用户信息
	private void getServiceUserInfo(final int userId) {
		// userId travels through executeProxy into doInBackground as params[0]; the engine call
		// runs off the UI thread and onPostExecute updates views on it.
		new MyHttpTask<Integer>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {

				MyCentreEngine engine = BeanFactory
						.getImpl(MyCentreEngine.class);
				return engine.getServiceUserInfo(params[0]);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// A null result is treated as a network failure: a toast is shown and the views
				// keep whatever they displayed before.
				if (result != null) {
					userInfo = (UserInfo) result;
					// Stored both in the field and globally, so onStart and other screens reuse it
					// and showData can read either; both refer to the same object at this point.
					GloableParams.userInfo = userInfo;
					// 显示信息
					showData();
				} else {
					PromptManager.showMyToast(MyCenterActivity.this,
							"网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(userId);
	}

	// 显示消息
	private void showData() {
		// USERID of 0 also passes this check, unlike the positive-id test in getUserInfo.
		if (GloableParams.USERID >= 0) {
			usernameTV.setVisibility(View.VISIBLE);
			bonusTV.setVisibility(View.VISIBLE);
			mycenterintegerchange_TV.setVisibility(View.INVISIBLE);
			mycenter_head_rl.setVisibility(View.VISIBLE);
			my_center_register_login_TV.setVisibility(View.INVISIBLE);
			currentVersionTV.setText("当前V" + getAppVersions());
		}
		// Orders arrive as a string; exactly "0" shows the myCenterOne image, while any other
		// value, e.g. "3", is written into myShopNum.
		if (GloableParams.userInfo.getOrders().equals("0")) {
			myShopNum.setVisibility(View.GONE);
			myCenterOne.setVisibility(View.VISIBLE);
		} else {
			myCenterOne.setVisibility(View.GONE);
			myShopNum.setVisibility(View.VISIBLE);
			myShopNum.setText("" + GloableParams.userInfo.getOrders());
		}
		my_huoj.setText(""+GloableParams.userInfo.getFavorite());
		my_yue.setText(""+GloableParams.userInfo.getBalance());
		my_youh.setText(""+GloableParams.userInfo.getCouponInfo());
		my_jif.setText(""+GloableParams.userInfo.getPoint());
		// A null or empty nickname shows a prompt with a white border background; a real nickname
		// clears the background with resource 0.
		if (StringUtils.isNotEmpty(userInfo.getNickName())) {
			usernameTV.setText("" + userInfo.getNickName());
			usernameTV.setBackgroundResource(0);
		} else {
			usernameTV.setText("请输入店铺名称");
			usernameTV.setBackgroundResource(R.anim.shape_border_white);
		}
	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void initView() {
		myCenterOne = (ImageView) findViewById(R.id.myCenterOne);
		myShopNum = (TextView) findViewById(R.id.myShopNum);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		my_yue = (TextView) findViewById(R.id.my_cast);
		my_youh = (TextView) findViewById(R.id.my_youh);
		my_jif = (TextView) findViewById(R.id.my_jif);
		my_huoj = (TextView) findViewById(R.id.my_huoj);
		my_footprint_LL = (LinearLayout) findViewById(R.id.my_footprint_LL);
		myaddressmanage = (LinearLayout) findViewById(R.id.my_address_manage);
		myorder = (LinearLayout) findViewById(R.id.my_order_lin);
		my_favorites = (LinearLayout) findViewById(R.id.my_favorites_lin);
		my_feedback = (LinearLayout) findViewById(R.id.my_feedback_lin);//反馈意见;
		my_CouponLL = (LinearLayout) findViewById(R.id.my_Coupon_LL);//优惠卷
		my_look_appversionLL = (LinearLayout) findViewById(R.id.my_look_appversion);//版本检测
		my_phone_service_LL = (LinearLayout) findViewById(R.id.my_phone_service_LL);//联系客服
		about_our_LL = (LinearLayout) findViewById(R.id.about_our_LL);//关于我们
		usernameTV = (TextView) findViewById(R.id.username_tv);
		setting_ok_TV = (TextView) findViewById(R.id.setting_ok_TV);
		bonusTV = (TextView) findViewById(R.id.bonus_tv);
		currentVersionTV = (TextView) findViewById(R.id.currentVersionTV);
		mycenter_head_rl = (RelativeLayout) findViewById(R.id.mycenter_head_rl);
		my_center_register_login_TV =(TextView) findViewById(
				R.id.my_center_register_login_TV);
		mycenterintegerchange_TV = (TextView) findViewById(
				R.id.mycenterintegerchange_TV);
		// Listeners are attached only after every lookup above, because initSetListener
		// dereferences each of these fields.
		initSetListener();
		currentVersionTV.setText("当前V" + getAppVersions());
		MyApplication.addActivity(MyCenterActivity.this);
	}

	@Override
	protected void initData() {
	}

	protected void initSetListener() {
		myaddressmanage.setOnClickListener(this);
		myorder.setOnClickListener(this);
		my_favorites.setOnClickListener(this);
		my_CouponLL.setOnClickListener(this);
		my_look_appversionLL.setOnClickListener(this);
		about_our_LL.setOnClickListener(this);
		my_feedback.setOnClickListener(this);
		my_phone_service_LL.setOnClickListener(this);
		my_footprint_LL.setOnClickListener(this);
		setting_ok_TV.setOnClickListener(this);
		my_center_register_login_TV.setOnClickListener(this);
		usernameTV.setOnClickListener(this);
		mycenterintegerchange_TV.setOnClickListener(this);
		my_jif.setOnClickListener(this);
	}

	/**
	 * 页面开始
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Copying the cached global profile first lets the nickname and integral actions work
		// before the new fetch returns; getUserInfo runs in both branches.
		if (GloableParams.userInfo != null) {
			userInfo = GloableParams.userInfo;
			getUserInfo();
		} else {
			getUserInfo();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		boolean hasNet = NetUtil.checkNet(this);
		// Online but logged out (negative id) resets the counters to zeros and shows the no-order
		// image; otherwise a refetch happens only when SUBMITOK was set, and the flag is cleared
		// so it happens once per set.
		if (hasNet == true && GloableParams.USERID < 0) {
			my_yue.setText("0.00");
			my_youh.setText("0.00");
			my_jif.setText("0");
			my_huoj.setText("0");
			myShopNum.setVisibility(View.GONE);
			myCenterOne.setVisibility(View.VISIBLE);
		} else {
			if (GloableParams.SUBMITOK) {
				getUserInfo();
				GloableParams.SUBMITOK = false;
			}
		}
	}

	
	@Override
	public void onClick(View v) {
		// Several cases zero the four counters when the network check fails and then continue
		// navigating; the zeros stay until the next successful fetch.
		switch (v.getId()) {
		// Integral exchange: the field userInfo guards the call, but the points passed along are
		// read from GloableParams.userInfo; without a profile only a toast appears.
		case R.id.my_favorites_lin: {
			//积分兑换
			boolean hasNet = NetUtil.checkNet(this);
			if (hasNet == false) {
				my_yue.setText("0.00");
				my_youh.setText("0.00");
				my_jif.setText("0");
				my_huoj.setText("0");
			}
			if (GloableParams.USERID < 0) {
				toLogin();
			} else {
				if (MyApplication.getMyApplication().getInterfaceAddress()
						.contains(DOMAIN)) {
					StatService.onEvent(MyApplication.CONTEXT, "积分兑换", " ", 1);
				}
				Intent intentMyIntegralChange = new Intent(this,
						MyIntegralChangeActivity.class);
				
				if (userInfo!=null) {
					// 将会员积分传递到兑换页面
					intentMyIntegralChange.putExtra("myintegral", GloableParams.userInfo.getPoint());
					startActivity(intentMyIntegralChange);
				}else {
					ToastUtil.showShortToast("当前无法获取积分数据,请联网重试");
				}
			}
			
		}
			break;
		// Opens the integral page as a fragment over android.R.id.content with a back-stack entry,
		// so Back returns here; with no profile the tap does nothing.
		case R.id.my_jif: {//我的积分
			if (GloableParams.USERID < 0) {
				toLogin();
			} else if (userInfo != null) {
				Bundle bundle = new Bundle();
				bundle.putInt("myintegral", userInfo.getPoint());
				MyIntegralActivity myIntegral = new MyIntegralActivity();
				myIntegral.setArguments(bundle);
				getSupportFragmentManager().beginTransaction().add(android.R.id.content, myIntegral).addToBackStack(null).commit();
			}
		}
			break;
		case R.id.setting_ok_TV: {//点击设置
			if (GloableParams.USERID < 0) {
				toLogin();
			} else {
				if (MyApplication.getMyApplication().getInterfaceAddress()
						.contains(DOMAIN)) {
					StatService.onEvent(MyApplication.CONTEXT, "设置", " ", 1);
				}
				Intent intentSetting = new Intent(this, SettingFragment.class);
				startActivity(intentSetting);
			}
		}
			break;
		case R.id.username_tv: {//点击昵称事件
			// Only a missing nickname makes the name clickable in effect; once a nickname is set
			// the tap does nothing.
			if ((userInfo == null || !StringUtils.isNotEmpty(userInfo.getNickName()))) {
				if (GloableParams.USERID > 0) {
					Intent intentEditPerson = new Intent(this,EditPersonInfo.class);
					startActivity(intentEditPerson);
				}else{
					PromptManager.showMyToast(this, "此功能需要登录");
				}
			}
		}
			break;
		case R.id.my_center_register_login_TV: {//点击登录注册按钮
			toLogin();
		}
			break;
		case R.id.my_Coupon_LL: {//点击优惠巻查询
			boolean hasNet = NetUtil.checkNet(this);
			if (hasNet == false) {
				my_yue.setText("0.00");
				my_youh.setText("0.00");
				my_jif.setText("0");
				my_huoj.setText("0");
			}
			if (GloableParams.USERID < 0) {
				toLogin();
			} else {
				if (MyApplication.getMyApplication().getInterfaceAddress()
						.contains(DOMAIN)) {
					StatService.onEvent(MyApplication.CONTEXT, "优惠券", " ", 1);
				}
				Intent intentMyDiscount = new Intent(this,
						MyDiscount_coupon.class);
				startActivity(intentMyDiscount);
			}

		}
			break;
		// History goes through recharge, which treats an id of 0 or below as logged out and shows
		// a dialog instead of opening login; the statistics event is reported either way.
		case R.id.my_footprint_LL: {//点击浏览历史
			boolean hasNet = NetUtil.checkNet(this);
			if (hasNet == false) {
				my_yue.setText("0.00");
				my_youh.setText("0.00");
				my_jif.setText("0");
				my_huoj.setText("0");
			}
			recharge(null);
			if (MyApplication.getMyApplication().getInterfaceAddress()
					.contains(DOMAIN)) {
				StatService.onEvent(MyApplication.CONTEXT, "浏览历史", " ", 1);
			}
		}
			break;

		case R.id.my_order_lin: {//点击订单
			if (GloableParams.USERID < 0) {
				toLogin();
			} else {
				boolean hasNet = NetUtil.checkNet(this);
				if (hasNet == false) {
					my_yue.setText("0.00");
					my_youh.setText("0.00");
					my_jif.setText("0");
					my_huoj.setText("0");
				}
				if (MyApplication.getMyApplication().getInterfaceAddress()
						.contains(DOMAIN)) {
					StatService.onEvent(MyApplication.CONTEXT, "订单", " ", 1);
				}
				startActivity(new Intent(this, MyOrderActivity.class));
			}

		}
			break;
		case R.id.my_address_manage: {//点击地址管理
			if (GloableParams.USERID < 0) {
				toLogin();
			} else {
				if (MyApplication.getMyApplication().getInterfaceAddress()
						.contains(DOMAIN)) {
					StatService.onEvent(MyApplication.CONTEXT, "地址管理", " ", 1);
				}
				Intent intent = new Intent();
				intent.setClass(this, AddressManageActivity.class);
				startActivity(intent);
				// Called right after startActivity so the slide animations apply to this
				// transition.
				overridePendingTransition(R.anim.tran_next_in,
						R.anim.tran_next_out);
			}

		}
			break;
		case R.id.my_phone_service_LL: {//联系客服按钮
				// Dialling works without login; no id check is made here.
				callPhoneService();
		}
			break;
		case R.id.my_feedback_lin: {//反馈意见按钮
			if (GloableParams.USERID < 0) {
				toLogin();
			} else {
				if (MyApplication.getMyApplication().getInterfaceAddress()
						.contains(DOMAIN)) {
					StatService.onEvent(MyApplication.CONTEXT, "反馈意见", " ", 1);
				}
				boolean hasNet = NetUtil.checkNet(this);
				if (hasNet == false) {
					my_yue.setText("0.00");
					my_youh.setText("0.00");
					my_jif.setText("0");
					my_huoj.setText("0");
				}
				Intent intentFeedBack = new Intent(this, FeedBackActivity.class);
				startActivity(intentFeedBack);
			}

		}
			break;

		case R.id.my_look_appversion: {//查询版本按钮
			lookVersion();
		}
			break;

		case R.id.about_our_LL://关于我们
			startActivity(new Intent(this,AboutOurActivity.class));
			if (MyApplication.getMyApplication().getInterfaceAddress()
					.contains(DOMAIN)) {
				StatService.onEvent(MyApplication.CONTEXT, "关于我们", " ", 1);
			}
			break;

		default:
			break;
		}
	}
	
	//查询版本
	private void lookVersion() {
		// Reports the statistics event, then delegates the version check to the shared
		// UpdateCheckUtils instance with false as its flag.
		if (MyApplication.getMyApplication().getInterfaceAddress()
				.contains(DOMAIN)) {
			StatService.onEvent(MyApplication.CONTEXT, "版本检测", " ", 1);
		}
		UpdateCheckUtils checkVersion = UpdateCheckUtils.getInstanse();

	 	if (this!= null) {
			checkVersion.lookVersion(this, false);
		} else {
			PromptManager.showMyToast(this, "当前版本   V" + getAppVersions()
					+ "  为最新版");
		}
	}

	//跳转登录页
	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// The login screen receives isShowBack=true here, unlike the login started from
		// showLoginDialog.
		intent.putExtra("isShowBack", true);
		startActivity(intent);
	}
	
	/**
	 * 显示联系客服...
	 */
	private void callPhoneService() {
		if (MyApplication.getMyApplication().getInterfaceAddress()
				.contains(DOMAIN)) {
			StatService.onEvent(MyApplication.CONTEXT, "联系客服", " ", 1);
		}
		Intent intent = new Intent();
		// ACTION_DIAL only opens the dialler with the number filled in from R.string.phonecall, so
		// no call is placed and no call permission is needed; NEW_TASK is set on the intent.
		intent.setAction(Intent.ACTION_DIAL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("tel:"+getResources().getString(R.string.phonecall)));
		startActivity(intent);
	}

	/**
	 * 获取版本号
	 */
	private String getAppVersions() {
		// Falls back to "1.0" when the package lookup throws; otherwise returns the manifest
		// versionName.
		String version = "1.0";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// 上拉的时候
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 控制页面延迟加载
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// 控制页面延迟加载
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean hasNet = NetUtil.checkNet(MyCenterActivity.this);
				if (hasNet == false) {
					my_yue.setText("0.00");
					my_youh.setText("0.00");
					my_jif.setText("0");
					my_huoj.setText("0");
				}
				getUserInfo();
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1);
	}

	public void recharge(View view) {
		// The View argument is unused; onClick passes null. Ids of 0 or below get the confirmation
		// dialog, and positive ids open the favourites screen.
		if (GloableParams.USERID <= 0) {
			showLoginDialog();

		} else {

			Intent intent;
			intent = new Intent(MyCenterActivity.this, FavoriteActivity.class);
			startActivity(intent);
		}
	}

	
	// 未登录提示
	private void showLoginDialog() {
		// Cancel and the negative button just dismiss; confirm opens the login screen with no
		// extras.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setTitle("需要登录");
		builder.setMessage("您确定要去登录吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(MyCenterActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any PromptManager progress dialog still open, so it is not left attached to the
		// destroyed activity.
		PromptManager.closeProgressDialog();
	}
}
