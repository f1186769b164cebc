/*
 * Runs the app's main screen, where five bottom icons swap one fragment container between home, an
 * activity web page, categories, the shopping cart and the personal center, and mark the chosen
 * icon as selected. The activity keeps a static reference to its running instance and reads login
 * ids from the "config" preferences. On creation and on restart it may open a dialog asking the
 * user to bind a phone when the stored user name is not an 11-digit mobile number. Back needs a
 * second press within two seconds before the process is killed; for a logged-in user with items in
 * the local cart table, a dialog offers the cart instead. It also sets up StatService statistics
 * and runs an update check on every start, and it supplies a task base that won't start without
 * network or while an update is mandatory.
 */
package com.ds365.order.main_page.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.activity.BindPhoneConfigActivity;
import com.ds365.order.bean.Product;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.ds365.order.util.UpdateCheckUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * 主页activity
 *
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate, so getInstanse returns the running activity from then on.
     */
    private static MainActivity mainActivity;
    /**
     * Shared by both back-press paths: true for two seconds after a first press, and a second
     * press in that window exits.
     */
    private static Boolean isExit = false;
    private FragmentManager fragmentManager;
    private Fragment mainFragment;
    private Fragment activityWebFragment;
    private Fragment categoryFragment;
    private Fragment shopcarFragment;
    private Fragment myCenterFragment;
    /**
     * Tab icons; each switchNavigationTo method gives one of them its selected drawable and the
     * other four their normal ones.
     */
    private ImageView home, function, classification, imgShoppingCar, my;
    /**
     * The private "config" preferences, which hold the stored userId and supplierId and the
     * isHomeS flag.
     */
    private SharedPreferences sp;
    public TextView shopCarNumTV;
    /**
     * The layout around the cart icon gets the click, which is why the cart dialog's settle button
     * passes this view to onClick.
     */
    private RelativeLayout imgShoppingCarLL;

    private Bundle bundle;

    public static MainActivity getInstanse() {
        if (mainActivity == null) {
            mainActivity = new MainActivity();
        }
        return mainActivity;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored so getInstanse hands out this running activity.
        mainActivity = this;
        setContentView(R.layout.activity_mainhome);
        sp = getSharedPreferences("config", MODE_PRIVATE);
        initView();
        initFragment();
        initBaiduCount();
        isShowBindPhone();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including each return from another activity, not only on creation.
        checkVersion();
    }

    private void initView() {
        imgShoppingCarLL = (RelativeLayout) findViewById(R.id.imgShoppingCar_LL);
        home = (ImageView) findViewById(R.id.home);
        classification = (ImageView) findViewById(R.id.classification);
        function = (ImageView) findViewById(R.id.function);
        imgShoppingCar = (ImageView) findViewById(R.id.imgShoppingCar);
        my = (ImageView) findViewById(R.id.my);

        shopCarNumTV = (TextView) findViewById(R.id.textShopCarNum);
        home.setOnClickListener(this);
        function.setOnClickListener(this);
        classification.setOnClickListener(this);
        // The listener sits on the layout around the cart icon, so a tap anywhere in that area
        // opens the cart.
        imgShoppingCarLL.setOnClickListener(this);
        my.setOnClickListener(this);
    }

    private void initFragment() {
    }


    /**
     * Each case marks its icon and replaces the container only when the target fragment is not
     * already added, so repeated taps do not rebuild it; commitAllowingStateLoss lets the swap go
     * ahead even after state has been saved.
     */
    public void onClick(View v) {
        FragmentTransaction transaction;
        switch (v.getId()) {
            case R.id.home:
                switchNavigationToHome();
                if (!mainFragment.isAdded()) {
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, mainFragment).commitAllowingStateLoss();
                }
                break;
            // 分类
            case R.id.classification:
                // A tap on categories while they are already visible does nothing, not even the
                // icon update or the statistics event.
                if (categoryFragment != null && categoryFragment.isVisible()) {
                    return;
                }
                // The tap is counted in StatService only when the configured server domain
                // contains the address shown, labelled with the user id.
                if (MyApplication.getMyApplication().getServerDoMain().contains("http://api.order-service.example")) {
                    StatService.onEvent(MainActivity.this, "点击导航分类", GloableParams.USERID + " ", 1);
                }
                switchNavigationToClassification();
                if (!categoryFragment.isAdded()) {
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, categoryFragment)
                            .commitAllowingStateLoss();
                }
                break;
            // 活动
            case R.id.function:
                switchNavigationToFunction();
                // commit writes the cleared isHomeS flag synchronously before the tab switches.
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("isHomeS", false);
                editor.commit();

                Bundle args = new Bundle();
                args.clear();
                // The URL and title reach the fragment only while it is not added, so a fragment
                // already showing keeps the arguments it was given first.
                args.putString("url", MyApplication.getMyApplication().getActivityUrl());
                args.putString("name", "活动");
                if (!activityWebFragment.isAdded()) {
                    activityWebFragment.setArguments(args);
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, activityWebFragment)
                            .commitAllowingStateLoss();
                }
                break;

            case R.id.imgShoppingCar_LL:
                switchNavigationToShoppingCar();
                if (!shopcarFragment.isAdded()) {
                    fragmentManager.beginTransaction().replace(R.id.fragment_container, shopcarFragment).commitAllowingStateLoss();
                }
                break;


            case R.id.my:
                switchNavigationToMy();
                // Defaults of -1 and 0 stand for no login; a positive stored userId is copied with
                // its supplierId into the globals, which later server calls read.
                int userId = sp.getInt("userId", -1);
                int supplierId = sp.getInt("supplierId", 0);
                transaction = fragmentManager.beginTransaction();
                // Both branches show the same fragment; only the logged-in branch updates the
                // globals.
                if (userId <= 0) {
                    if (!myCenterFragment.isAdded()) {
                        transaction.replace(R.id.fragment_container, myCenterFragment).commitAllowingStateLoss();
                    }
                } else {
                    GloableParams.USERID = userId;
                    GloableParams.SUPPLIERID = supplierId;
                    if (!myCenterFragment.isAdded()) {
                        transaction.replace(R.id.fragment_container, myCenterFragment).commitAllowingStateLoss();
                    }

                }

                break;
        }
    }

    /**
     * 设置底部导航栏的状态
     */
    private void switchNavigationToHome() {
        // Each switchNavigationTo method sets all five icons, so the previous choice is cleared
        // without tracking which tab was active.
        home.setImageDrawable(getResources().getDrawable(R.drawable.bar_home_selected));
        function.setImageDrawable(getResources().getDrawable(R.drawable.bar_search_normal));
        classification.setImageDrawable(getResources().getDrawable(R.drawable.bar_class_normal));
        imgShoppingCar.setImageDrawable(getResources().getDrawable(R.drawable.bar_shopping_normal));
        my.setImageDrawable(getResources().getDrawable(R.drawable.bar_mycenter_normal));
    }

    private void switchNavigationToClassification() {
        home.setImageDrawable(getResources().getDrawable(R.drawable.bar_home_normal));
        classification.setImageDrawable(getResources().getDrawable(R.drawable.bar_class_selected));
        function.setImageDrawable(getResources().getDrawable(R.drawable.bar_search_normal));
        imgShoppingCar.setImageDrawable(getResources().getDrawable(R.drawable.bar_shopping_normal));
        my.setImageDrawable(getResources().getDrawable(R.drawable.bar_mycenter_normal));
    }

    private void switchNavigationToFunction() {
        home.setImageDrawable(getResources().getDrawable(R.drawable.bar_home_normal));
        function.setImageDrawable(getResources().getDrawable(R.drawable.bar_search_selected));
        classification.setImageDrawable(getResources().getDrawable(R.drawable.bar_class_normal));
        imgShoppingCar.setImageDrawable(getResources().getDrawable(R.drawable.bar_shopping_normal));
        my.setImageDrawable(getResources().getDrawable(R.drawable.bar_mycenter_normal));
    }

    private void switchNavigationToShoppingCar() {
        home.setImageDrawable(getResources().getDrawable(R.drawable.bar_home_normal));
        function.setImageDrawable(getResources().getDrawable(R.drawable.bar_search_normal));
        imgShoppingCar.setImageDrawable(getResources().getDrawable(R.drawable.bar_shopping_selected));
        classification.setImageDrawable(getResources().getDrawable(R.drawable.bar_class_normal));
        my.setImageDrawable(getResources().getDrawable(R.drawable.bar_mycenter_normal));
    }

    private void switchNavigationToMy() {
        home.setImageDrawable(getResources().getDrawable(R.drawable.bar_home_normal));
        function.setImageDrawable(getResources().getDrawable(R.drawable.bar_search_normal));
        imgShoppingCar.setImageDrawable(getResources().getDrawable(R.drawable.bar_shopping_normal));
        classification.setImageDrawable(getResources().getDrawable(R.drawable.bar_class_normal));
        my.setImageDrawable(getResources().getDrawable(R.drawable.bar_mycenter_selected));
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are handled here only while one of the five tab fragments is
        // visible; everything else goes to the default handler.
        if ((mainFragment.isVisible() || activityWebFragment.isVisible() || categoryFragment.isVisible()
                || shopcarFragment.isVisible() || myCenterFragment.isVisible())
                && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
            // With no positive user id, back uses the plain double press: the first press shows a
            // toast and sets isExit, and a second press within 2000 ms finishes, kills the process
            // and exits the VM.
            if (GloableParams.USERID <= 0) {
                if (!isExit) {
                    isExit = true;
                    ToastUtil.showShortToast("再按一次退出程序");
                    // Each first press starts a new Timer that clears isExit after two seconds,
                    // e.g. presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s only show
                    // the toast twice.
                    Timer tExit = new Timer();
                    tExit.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isExit = false;
                        }
                    }, 2000);

                } else {
                    finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            } else {
                // For a logged-in user, the local xUtils database is searched for Product rows
                // saved under that user id.
                DbUtils db = DbUtils.create(getApplicationContext());
                try {
                    if (GloableParams.USERID <= 0) {
                        GloableParams.USERID = -100;
                    }
                    ArrayList<Product> productlist = (ArrayList<Product>) db.findAll(
                            Selector.from(Product.class).where("userId", "=", GloableParams.USERID));
                    // Any stored cart item turns the back press into the settle-or-quit dialog
                    // instead of the double-press countdown.
                    if (productlist != null && productlist.size() > 0) {
                        showExitSystemOrShopCar();
                    } else {
                        if (!isExit) {
                            isExit = true;
                            ToastUtil.showShortToast("再按一次退出程序");
                            Timer tExit = new Timer();
                            tExit.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    isExit = false;
                                }
                            }, 2000);

                        } else {
                            finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            return true;
        } else {
            // Other keys, and back while no tab fragment is visible, get the default handling.
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 购物车中有商品选择提示
     */
    private void showExitSystemOrShopCar() {
        // The positive button goes through onClick with the cart layout, so it gets the same icon
        // update and fragment swap as a tap; the negative button kills the process without calling
        // finish.
        new AlertDialog.Builder(this)
                .setTitle("购物车还有商品需要结算")
                .setMessage("是否去购物车结算")
                .setPositiveButton("我去结算", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 结算页面
                        MainActivity.this.onClick(imgShoppingCarLL);
                    }
                })
                .setNegativeButton("我要退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }).show();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The phone check runs again each time the activity comes back after being stopped.
        isShowBindPhone();
    }

    /**
     * 是否显示绑定手机号弹窗
     */
    protected void isShowBindPhone() {
        // Sets the one-shot flag that initUserInfo clears when it goes on to the phone check, so
        // each call here allows at most one check.
        GloableParams.isShowPhoneSet = true;
        // No prompt while the payment or bind-phone fragment, looked up by tag, is visible.
        Fragment paymentFragment = fragmentManager.findFragmentByTag("PaymentCenterActivity");
        if (paymentFragment != null && paymentFragment.isVisible()) {
            LogUtil.info("paymentFragment.isVisible()paymentFragment.isVisible()==");
            return;
        }
        Fragment bindPhoneFragment = fragmentManager.findFragmentByTag("BindPhoneFragment");
        if (bindPhoneFragment != null && bindPhoneFragment.isVisible()) {
            return;
        }

        // Also skipped while the cart is visible, or once after a return from address management;
        // that flag is cleared here so the next call checks again.
        if (shopcarFragment.isVisible() || GloableParams.isAddressManageActivityReturn) {
            GloableParams.isAddressManageActivityReturn = false;
            return;
        }

        initUserInfo();
    }

    private void initUserInfo() {
        // Needs a positive user id and loaded user info; otherwise nothing is shown and the flag
        // stays set.
        if (GloableParams.USERID > 0 && GloableParams.userInfo != null) {
            if (GloableParams.isShowPhoneSet) {
                GloableParams.isShowPhoneSet = false;
                initUserInfoData();
            }
        }
    }

    /**
     * 初始化用户信息
     */
    protected void initUserInfoData() {
        String userName = GloableParams.userInfo.getUserName();
        if (!StringUtils.isBlank(userName)) {
            // Matches 11 digits that start with 1 followed by 3 to 9, e.g. 13812345678 passes
            // while 12812345678 fails and opens the dialog; blank names are never checked.
            String reg = "^1([3-9][0-9])\\d{8}$";
            if (!userName.matches(reg)) {
                LogUtil.info("请输入正确的手机号");
                showSetUserPhone();
            }
        }
    }

    /**
     * Kept across calls so a dialog already showing is not covered by a second one.
     */
    private AlertDialog dialog;

    /**
     * 显示设置手机号对话框
     */
    private void showSetUserPhone() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_reset_phone_number, null);
        // Not cancelable, so the user can only leave it through the confirm text view.
        builder.setCancelable(false);
        if (dialog == null || !dialog.isShowing()) {
            dialog = builder.create();
            dialog.setView(view, 0, 0, 0, 0);
            LogUtil.info("主Activity==绑定手机号");
            TextView resetPhoneNum_ok_TV = (TextView) view.findViewById(R.id.resetPhoneNum_ok_TV);
            resetPhoneNum_ok_TV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LogUtil.info("Builder builder = new Builder(this.getActivity());");
                    if (GloableParams.userInfo == null) {
                        PromptManager.showMyToast(MainActivity.this, "登录状态错误，请登录");
                    } else {
                        Intent intent = new Intent(MainActivity.this, BindPhoneConfigActivity.class);
                        Bundle args = new Bundle();
                        args.putString("username", GloableParams.userInfo.getUserName());
                        // The current phone goes along only if it is non-blank, starts with 1 and
                        // has 11 characters; otherwise the bind screen gets just the user name.
                        if (StringUtils.isNotBlank(GloableParams.userInfo.getPhone()) && GloableParams.userInfo.getPhone().startsWith("1") &&
                                GloableParams.userInfo.getPhone().length() == 11) {
                            args.putString("userInfoPhone", GloableParams.userInfo.getPhone());
                        }
                        startActivity(intent.putExtras(args));
                        // The dialog closes only once the bind screen has been started; with no
                        // user info it stays open after the toast.
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }

    private void initBaiduCount() {
        // 设置渠道
        StatService.setAppChannel(this, "shopOrdermarket", true);
        StatService.setOn(this, 1);
        // 设置仅启动时发送日志
        StatService.setLogSenderDelayed(10);
        StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);
    }

    private void checkVersion() {
        UpdateCheckUtils checkVersion = UpdateCheckUtils.getInstanse();
        checkVersion.lookVersion(MainActivity.this, true);
    }

    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    protected void onPause() {
        // Closes the update checker's dialog before pausing; onStart runs the check again when the
        // activity returns.
        UpdateCheckUtils.getInstanse().closeMissDialog();
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Base for background tasks started through executeProxy rather than execute: it starts
     * nothing and returns null, after showing a message, when an update is mandatory or the
     * network check fails, and otherwise returns the started task.
     */
    protected abstract class MyHttpTask<Params> extends AsyncTask<Params, Void, Object> {

        public final AsyncTask<Params, Void, Object> executeProxy(Params... params) {
            AsyncTask<Params, Void, Object> task = null;
            if (GloableParams.MUSTUPDATE) {
                PromptManager.showMyToast(MainActivity.this, "请您使用升级版本！！！");
                return task;
            }
            if (!NetUtil.checkNet(MainActivity.this)) {
                PromptManager.showNoNetWork(MainActivity.this);
                return task;
            }
            // AsyncTask.execute has to be called on the UI thread, so executeProxy must be called
            // there as well.
            task = execute(params);
            return task;
        }
    }
}
