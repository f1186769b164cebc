/*
 * Sends a feedback text together with an optional phone and email. Pressing submit checks that the
 * content is not blank and then posts all three values with the current user id on a background
 * task. True closes the screen with a thank-you toast; false shows a busy message and keeps the
 * input.
 */
package com.ds365.order.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;

import org.apache.commons.lang3.StringUtils;

/**
 * 反馈意见：提交反馈内容和选填的联系电话、邮箱
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private EditText contentET, phoneET, emailET;
	private TextView head_gobackTV, submitTV;

	@Override
	protected void initCreate() {
		setContentView(R.layout.feedback_activity);
	}

	@Override
	protected void initView() {
		head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
		contentET = (EditText) findViewById(R.id.feedback_content_ET);
		phoneET = (EditText) findViewById(R.id.feedback_phone_ET);
		emailET = (EditText) findViewById(R.id.feedback_email_ET);
		submitTV = (TextView) findViewById(R.id.feedback_submit_TV);
		head_gobackTV.setOnClickListener(this);
		submitTV.setOnClickListener(this);
		MyApplication.addActivity(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			finish();
			break;
		case R.id.feedback_submit_TV:
			String content = contentET.getText().toString().trim();
			// The text was trimmed first, so whitespace-only input is rejected along with empty
			// input.
			if (StringUtils.isBlank(content)) {
				PromptManager.showMyToast(this, "反馈内容不能为空");
			} else {
				// Phone and email are not checked; empty strings are sent as they are.
				getServiceFeedBack(phoneET.getText().toString().trim(), emailET.getText().toString().trim(), content);
			}
			break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void getServiceFeedBack(final String telephone, final String email, final String content) {
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(FeedBackActivity.this);
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				// GloableParams.USERID is read when the background step runs, not when submit was
				// pressed.
				return engine.getServiceFeedBack(GloableParams.USERID, telephone, email, content);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				// The result is cast and unboxed as a Boolean, so the engine is expected to return
				// true or false here.
				if ((Boolean) result) {
					PromptManager.showMyToast(FeedBackActivity.this, "提交成功，感谢您的反馈！");
					finish();
				} else {
					PromptManager.showMyToast(FeedBackActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(0);
	}
}
