/*
 * Controls a shared bottom bar for screens outside the tab host. getInstanse returns one lazily
 * created instance, and init binds it to an activity's bar views, makes it the click listener for
 * each icon and its container, and fills the cart badge. Clicks open the home tab host, classify,
 * search, cart or personal center; the last opens login instead when no user id is saved. The
 * single instance keeps only the activity passed to the most recent init, so each screen must call
 * init before using clicks, restoreBottom or the badge methods.
 */
package com.ds365.order.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.activity.LoginActivity;
import com.ds365.order.activity.MyCenterActivity;
import com.ds365.order.activity.SearchActivity;
import com.ds365.order.activity.ShopCartActivity;
import com.ds365.order.bean.Product;
import com.ds365.order.classify.ClassIFyActivity;
import com.ds365.order.main_page.activity.MianTabHostActivity;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class BottomManager implements OnClickListener {

	/**
	 * Created on the first call to getInstanse and then kept in this static field.
	 */
	private static BottomManager manager;
	private ImageView myCenter;
	private Activity activity;
	private Intent intent;
	public TextView shopCarNumTV;//购物车数量
	private LinearLayout linToolBarLL;
	private LinearLayout imgHomeLL;
	private LinearLayout imgClassifyLL;
	private LinearLayout imgSearchLL;
	private RelativeLayout imgShoppingCarLL;

	private ImageView imgHome;
	private ImageView imgClassify;
	private ImageView imgSearch;
	private ImageView imgShoppingCar;
	private LinearLayout myCenterLL;
	private RelativeLayout bottomMenuContainer;
	private SharedPreferences sp;


	private BottomManager() {
	}

	/**
	 * Returns the same instance on each call, creating it on the first.
	 */
	public static BottomManager getInstanse() {

		if (manager == null) {
			manager = new BottomManager();
		}
		return manager;
	}

	public void init(Activity activity) {
		this.bottomMenuContainer=(RelativeLayout) activity.findViewById(R.id.bottomBar);

		this.imgHome = (ImageView) activity.findViewById(R.id.home);
		this.imgClassify = (ImageView) activity.findViewById(R.id.classification);
		this.imgSearch = (ImageView) activity.findViewById(R.id.function);
		this.imgShoppingCar = (ImageView) activity.findViewById(R.id.imgShoppingCar);
		this.myCenter = (ImageView) activity.findViewById(R.id.my);
		this.linToolBarLL = (LinearLayout) activity.findViewById(R.id.linToolBar);
		this.imgHomeLL = (LinearLayout) activity.findViewById(R.id.imgHome_LL);
		this.imgClassifyLL = (LinearLayout) activity.findViewById(R.id.imgClassify_LL);
		this.imgSearchLL = (LinearLayout) activity.findViewById(R.id.imgSearch_LL);
		this.imgShoppingCarLL = (RelativeLayout) activity.findViewById(R.id.imgShoppingCar_LL);
		this.myCenterLL = (LinearLayout) activity.findViewById(R.id.myCenter_LL);

		// Stored before setListener and initShopCarNumber, since the badge lookup and the click
		// handlers both use activity.
		this.activity = activity;
		setListener();
		initShopCarNumber();
	}

	private void setListener() {
		imgHome.setOnClickListener(this);
		imgClassify.setOnClickListener(this);
		imgSearch.setOnClickListener(this);
		imgShoppingCar.setOnClickListener(this);
		myCenter.setOnClickListener(this);
		imgHomeLL.setOnClickListener(this);
		imgClassifyLL.setOnClickListener(this);
		imgSearchLL.setOnClickListener(this);
		imgShoppingCarLL.setOnClickListener(this);
		myCenterLL.setOnClickListener(this);
	}

	/*
	 * 初始化标签
	 */
	protected void initShopCarNumber(){
		// The badge view is looked up in the current activity each time, because the same instance
		// serves many screens.
		shopCarNumTV=(TextView) activity.findViewById(R.id.textShopCarNum);
		DbUtils db = DbUtils.create(activity);
		List<Product> productList=null;
		try {
			// Logged-out users have their cart rows stored under userId -100, the same guest id
			// MainTabBaseActivity uses.
			if (GloableParams.USERID>0){
				productList = db.findAll(Selector.from(Product.class).where("userId", "=", GloableParams.USERID));
			}else {
				productList = db.findAll(Selector.from(Product.class).where("userId", "=", -100));
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(productList!=null){
			if(productList.size()>0){
				// The badge shows the total quantity, not the number of rows: rows with numbers 2
				// and 3 show "5".
				int num=0;
				for(int i=0;i<productList.size();i++){

					num+=productList.get(i).getNumber();
				}
				shopCarNumTV.setText(""+num);
				shopCarNumTV.setVisibility(View.VISIBLE);
			}else{
				// An empty cart or a failed query hides the badge with INVISIBLE, which keeps its
				// space in the layout, unlike the GONE used in initGoneCarNumber.
				shopCarNumTV.setVisibility(View.INVISIBLE);
			}
		}else{
			shopCarNumTV.setVisibility(View.INVISIBLE);
		}
	}
	protected void initGoneCarNumber(){
		shopCarNumTV=(TextView) activity.findViewById(R.id.textShopCarNum);
		shopCarNumTV.setVisibility(View.GONE);
	}
	protected void initVisibilityCarNumber(){
		shopCarNumTV=(TextView) activity.findViewById(R.id.textShopCarNum);
		shopCarNumTV.setVisibility(View.VISIBLE);
	}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	// Each icon and its surrounding container share a case, so a tap on either opens the same
	// screen.
	case R.id.home:
	case R.id.imgHome_LL:
		intent = new Intent(activity,MianTabHostActivity.class);
		activity.startActivity(intent);
		// Home uses the "pre" transition pair; every other destination uses the "next" pair.
		activity.overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
		break;
	case R.id.classification:
	case R.id.imgClassify_LL:
		intent=new Intent(activity,ClassIFyActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		break;
	case R.id.function:
	case R.id.imgSearch_LL:
		intent=new Intent(activity,SearchActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		break;
	case R.id.imgShoppingCar_LL:
	case R.id.imgShoppingCar:
		intent=new Intent(activity,ShopCartActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		break;
	case R.id.my:
	case R.id.myCenter_LL:
		sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
		// A missing userId reads as -1, which routes to LoginActivity; a missing supplierId reads
		// as 0.
		int userId = sp.getInt("userId", -1);
		int supplierId=sp.getInt("supplierId",0);
		intent = new Intent();
		if (userId < 0) {
			intent.setClass(activity, LoginActivity.class);
		} else {
			// The saved ids are copied into GloableParams before MyCenterActivity starts, so code
			// that reads these globals sees the logged-in user.
			GloableParams.USERID = userId;
			GloableParams.SUPPLIERID = supplierId;
			intent.putExtra("userId", userId);
			intent.setClass(activity, MyCenterActivity.class);
		}
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
		break;
	}
}

	/**
	 * Resets the backgrounds, not the image sources, of all five icons to their normal drawables,
	 * and needs init to have run first.
	 */
	public void restoreBottom(){
		imgHome.setBackgroundResource(R.drawable.bar_home_normal);
		imgSearch.setBackgroundResource(R.drawable.bar_search_normal);
		imgClassify.setBackgroundResource(R.drawable.bar_class_normal);
		imgShoppingCar.setBackgroundResource(R.drawable.bar_shopping_normal);
		myCenter.setBackgroundResource(R.drawable.bar_mycenter_normal);
	}
}
