/*
 * Fragment showing the loadnetfragment layout, which registers its host activity with
 * MyApplication. A tap on the header back view hides the keyboard and pops the fragment back
 * stack.
 */
package com.ds365.order.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ds365.order.R;
import com.ds365.order.util.MyApplication;

public class LoadNetFragment extends BaseFragment {

	@Override
	protected void initCreate() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.loadnetfragment, container, false);
	}

	@Override
	protected void initView() {
		// Registers the host activity, not the fragment, because addActivity takes an activity.
		MyApplication.addActivity(getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV:
			hideSoftInPut();
			getFragmentManager().popBackStack();
			break;
		}
	}

	@Override
	protected void initSetListener() {

	}
}
