/*
 * Hosts five tab screens (home, classify, an activity web page, shopping cart and personal center)
 * under tags "a" to "e". A custom bottom bar of five ImageViews drives them instead of the
 * TabHost's own indicators. A nav click resets every icon to its normal image, highlights the
 * clicked one and switches tab by tag. EventBus Type events arrive on the main thread between
 * registration in initView and unregistration in onDestroy, and either update the cart badge or
 * jump back to the home tab.
 */
package com.ds365.order.main_page.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.activity.ActivityWebviewActivity;
import com.ds365.order.activity.MainHomeActivity;
import com.ds365.order.activity.MyCenterActivity;
import com.ds365.order.activity.ShopCartActivity;
import com.ds365.order.bean.Type;
import com.ds365.order.classify.ClassIFyActivity;
import com.ds365.order.util.MyApplication;

import de.greenrobot.event.EventBus;

public class MianTabHostActivity extends TabActivity {
	/**
	 * Static like the nav icons, so the static helpers toNormalNav and toClickNav can use them;
	 * they refer to the views of the most recently created host.
	 */
	private static TabHost tabHost;
	private TextView textTabShopCarNum;
	private static ImageView radioA,radioB,radioC,radioD,radioE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_mian_tab_host);
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		Intent intent;
		
		tabHost=getTabHost();
        EventBus.getDefault().register(this);
       
		intent =new Intent(MianTabHostActivity.this,MainHomeActivity.class);
		tabHost.addTab(tabHost.newTabSpec("a").setIndicator("A").setContent(intent));
		intent=new Intent(MianTabHostActivity.this,ClassIFyActivity.class);
		tabHost.addTab(tabHost.newTabSpec("b").setIndicator("B").setContent(intent));

        intent=new Intent(MianTabHostActivity.this,ActivityWebviewActivity.class);
        // The activity tab loads the URL the application object holds when this host is created,
        // under the name "活动".
        intent.putExtra("url", MyApplication.getMyApplication().getActivityUrl());
        intent.putExtra("name", "活动");
        tabHost.addTab(tabHost.newTabSpec("c").setIndicator("C").setContent(intent));
		
		intent=new Intent(MianTabHostActivity.this,ShopCartActivity.class);
		tabHost.addTab(tabHost.newTabSpec("d").setIndicator("D").setContent(intent));
		intent=new Intent(MianTabHostActivity.this,MyCenterActivity.class);
		tabHost.addTab(tabHost.newTabSpec("e").setIndicator("E").setContent(intent));

		textTabShopCarNum=(TextView) findViewById(R.id.textTabShopCarNum);
		
		radioA=(ImageView) findViewById(R.id.radio_a);
		radioB=(ImageView) findViewById(R.id.radio_b);
		radioC=(ImageView) findViewById(R.id.radio_c);
		radioD=(ImageView) findViewById(R.id.radio_d);
		radioE=(ImageView) findViewById(R.id.radio_e);

        // Starts with the home icon highlighted, matching tab "a", which TabHost shows first
        // because it was added first.
        toClickNav(radioA,R.drawable.nav_a_click);
        MyApplication.addActivity(this);

	}



	/**
	 * 底部导航选中点击
	 * @param v
	 */
	public void onNavClick(View v) {
		// All icons return to normal first, so exactly one is highlighted after the switch below.
		// An unknown id leaves every icon normal and the tab unchanged.
		toNormalNav();
		switch (v.getId()) {
		case R.id.radio_a:
			toClickNav(radioA,R.drawable.nav_a_click);
			tabHost.setCurrentTabByTag("a");
			break;
		case R.id.radio_b:
			toClickNav(radioB,R.drawable.bar_class_selected);
			tabHost.setCurrentTabByTag("b");
			break;
		case R.id.radio_c:
			toClickNav(radioC,R.drawable.bar_search_selected);
			tabHost.setCurrentTabByTag("c");
			break;
		case R.id.radio_d:
			toClickNav(radioD,R.drawable.bar_shopping_selected);
			tabHost.setCurrentTabByTag("d");
			break;
		case R.id.radio_e:
			toClickNav(radioE,R.drawable.bar_mycenter_selected);
			tabHost.setCurrentTabByTag("e");
			break;

		default:
			break;
		}
	}




	
	//根据消息来判断改变按钮图标
	public  void onEventMainThread(Type event) {

		// The typename value acts as a code: 0 hides the cart badge, 999 returns to the home tab,
		// and any other value is shown as the badge count, so 3 shows "3".
		if(event.getTypename()==0){
			textTabShopCarNum.setVisibility(View.GONE);
		}else if(event.getTypename()==999){
            //切换到首页
            toClickNav(radioA,R.drawable.nav_a_click);
            // Instead of calling toNormalNav, each other icon is reset one by one to its normal
            // image while home gets its highlighted one.
            toClickNav(radioD,R.drawable.bar_shopping_normal);
            toClickNav(radioC,R.drawable.bar_search_normal);
            toClickNav(radioB,R.drawable.bar_class_normal);
            toClickNav(radioE,R.drawable.bar_mycenter_normal);
            tabHost.setCurrentTabByTag("a");
        }else{
				textTabShopCarNum.setVisibility(View.VISIBLE);
				textTabShopCarNum.setText(""+event.getTypename());
		}
	}


	
	private static void toNormalNav() {
		radioA.setImageResource(R.drawable.nav_a_normal);
		radioB.setImageResource(R.drawable.bar_class_normal);
		radioC.setImageResource(R.drawable.bar_search_normal);
		radioD.setImageResource(R.drawable.bar_shopping_normal);
		radioE.setImageResource(R.drawable.bar_mycenter_normal);

	}

	
	private static void toClickNav(ImageView radio,int click) {
		radio.setImageResource(click);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to a destroyed host.
        EventBus.getDefault().unregister(this);
    }


	
	
	

}
