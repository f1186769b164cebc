/*
 * Shake screen that animates an icon and listens to the accelerometer while it is in the
 * foreground. registerListener, called from onResume, starts a three-frame looping animation and
 * registers a ShakeListener; onPause unregisters it. When the listener reports a shake, a sound
 * plays to its end, the animation stops and ShakeProduct opens. onStop releases any MediaPlayer
 * created for that sound.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ds365.order.R;
import com.ds365.order.listener.ShakeListener;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

public class ShakeActivity extends BaseActivity implements View.OnClickListener{
	private SensorManager sensorManager;//感应器管理者
	private AnimationDrawable animationDrawable = new AnimationDrawable();//动画效果
	private ImageView imageView;
	private SensorEventListener listener ;
	private MediaPlayer player;
	private TextView head_gobackTV;
	
	@Override
	protected void initCreate() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.shake_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On a touch-down, the soft keyboard is hidden for the focused view's window. The null
		// checks skip this when nothing has focus or the view has no window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void initView() {
		imageView = (ImageView)findViewById(R.id.imgLogo);
		sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
		head_gobackTV = (TextView)findViewById(R.id.head_gobackTV);
		// Each frame shows for 300 ms. Because setOneShot(false) is set, the three frames loop
		// every 900 ms until stop is called.
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.yao_tubiao1),300);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.yao_tubiao),300);
		animationDrawable.addFrame(getResources().getDrawable(R.drawable.yao_tubiao3),300);
		animationDrawable.setOneShot(false);
		imageView.setBackgroundDrawable(animationDrawable);
		initSetListener();
		MyApplication.addActivity(this);
		MyApplication.addOneKeyDownActivities(this);
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	protected void refreshData() {
	}
	
	private void registerListener(){
		animationDrawable.start();
		// A new listener is created on each onResume. The field keeps the latest one, so
		// unRegisterListener removes the same object that was registered.
		listener = new ShakeListener(this){
			@Override
			public void successShake() {
				PromptManager.showToastTest(ShakeActivity.this,"==正在摇动手机。==");
				//播放
				player = MediaPlayer.create(ShakeActivity.this, R.raw.shake_sound_male);
				player.start();
				player.setVolume(200, 200);
				// Polls once per second until playback ends, so this callback returns only after
				// the sound has finished. The animation stop and the navigation wait for it.
				while (player.isPlaying()) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				//动画停止
				animationDrawable.stop();
				//跳转摇一摇商品页面
				Intent intent = new Intent(ShakeActivity.this,ShakeProduct.class);
				// A negative request code starts ShakeProduct without asking for a result, so no
				// result from it comes back to this activity.
				startActivityForResult(intent, -1);
			}
		};
		// SENSOR_DELAY_FASTEST delivers accelerometer readings at the highest rate the device
		// offers.
		sensorManager.registerListener(listener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
	}
	
	private void unRegisterListener(){
		sensorManager.unregisterListener(listener);
	}
	
	@Override
	public void onResume(){
		registerListener();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		unRegisterListener();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		// player stays null until a shake has been handled, hence the check. Resetting it to null
		// stops a later onStop from releasing the same player twice.
		if (player != null) {
		player.stop();
		player.release();
		player = null;
		}
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			finish();
			break;
		default:
			break;
		}
	}

	protected void initSetListener() {
		head_gobackTV.setOnClickListener(this);
	}
}
