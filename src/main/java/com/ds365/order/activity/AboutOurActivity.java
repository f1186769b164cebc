/*
 * Shows a static about page whose back image only closes the screen, and registers itself with
 * MyApplication after the layout is set.
 */
package com.ds365.order.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ds365.order.R;
import com.ds365.order.util.MyApplication;

public class AboutOurActivity extends BaseActivity {


	private ImageView bank;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_our);

		bank = (ImageView) findViewById(R.id.about_our_bank);
		bank.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		MyApplication.addActivity(this);
	}

	/**
	 * The BaseActivity hooks are left empty, so all setup happens in onCreate.
	 */
	@Override
	protected void initCreate() {
		
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}


	@Override
	protected void refreshData() {
	}


	
	
}
