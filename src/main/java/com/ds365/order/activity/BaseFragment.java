/*
 * Base class for the app's fragments. onCreate keeps the saved state and opens the same "config"
 * preferences as BaseActivity before calling initCreate. onActivityCreated begins a fragment
 * transaction and then calls initView and initSetListener, so the views exist before listeners are
 * attached. Resume and pause are reported to StatService. Two inner task types wrap
 * AsyncTask.execute behind the same forced-update and network checks: MyHttpTask shows a toast
 * when offline, while MyIoTask just returns null.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ds365.order.GloableParams;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Static, so one transaction is shared by all fragment instances; each onActivityCreated
	 * replaces it with a new one from that fragment's manager.
	 */
	protected static FragmentTransaction transaction;
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	public SharedPreferences sp;// 应用内的共享数据库
	protected TextView head_gobackTV;
	/**
	 * The bundle passed to onCreate, which is null on a first creation; kept so subclasses can
	 * read it later.
	 */
	public Bundle savedInstanceState;

	TextView shopCarNumTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		// The fragment is attached by the time onCreate runs, so getActivity() supplies the
		// context for the preferences lookup.
		sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
		initCreate();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The support Fragment default returns null here, so a subclass that shows UI must
		// override this method.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		transaction = getFragmentManager().beginTransaction();
		initView();
		initSetListener();
	}

	protected abstract void initCreate();

	protected abstract void initView();

	protected abstract void initSetListener();

	public void hideSoftInPut() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(getActivity().INPUT_METHOD_SERVICE);
		// This class never assigns head_gobackTV, so the call does nothing until a subclass sets
		// it; its window token is the one used to close the keyboard.
		if (imm != null && head_gobackTV != null) {
			imm.hideSoftInputFromWindow(head_gobackTV.getWindowToken(), 0);
		}
	}

	public abstract class MyHttpTask<Params> extends
			AsyncTask<Params, Void, Object> {

		protected MyHttpTask() {
		}

		public final AsyncTask<Params, Void, Object> executeProxy(
				Params... params) {
			AsyncTask<Params, Void, Object> result = null;
			if (GloableParams.MUSTUPDATE) {
				PromptManager.showMyToast(getActivity(), "请您使用升级版本！！！");
			} else if (NetUtil.checkNet(MyApplication.CONTEXT)) {
				result = this.execute(params);
			} else {
				PromptManager.showNoNetWork(getActivity());
			}
			return result;
		}

	}
	
    private TextView allProductPriceTV;
	private CheckBox shopcar_checkall_text;
	private TextView shopcar_toPay_text;
	
    /**
     * Uses the same gate as MyHttpTask but shows nothing when offline; the caller only gets null
     * back.
     */
    protected abstract class MyIoTask<Params> extends AsyncTask<Params, Void, Object>{
            
            public final AsyncTask<Params, Void, Object> executeProxy(Params... params) {
                    AsyncTask<Params, Void, Object> result = null;
                    if(GloableParams.MUSTUPDATE){
                            PromptManager.showMyToast(getActivity(), "请您使用升级版本！！！");
                    }else if(NetUtil.checkNet(MyApplication.CONTEXT)){
                            result = this.execute(params);
                    }
                    return result;
            }
    }
    
    @Override
	public void onResume() {
		super.onResume();
		// Reports this fragment as a page on resume; it is paired with the onPause call below.
		StatService.onResume(this);
	}
    @Override
   	public void onPause() {
   		super.onPause();
   		StatService.onPause(this);
   	}
}
