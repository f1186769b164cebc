/*
 * Shows one product category's items in a ListView, loading them either from a per-category JSON
 * file in app-private storage or from the server. initView picks the source: offline it reads the
 * file and shows the reconnect panel if nothing is loaded, while online with a non-zero typename
 * it fetches when the global RESETMAIN flag is set (clearing the flag) and otherwise reads the
 * file. A successful fetch rebuilds the adapter and rewrites that category's file on a background
 * thread, so later reads see the newest data. contextList is static, so every instance of this
 * fragment shares it.
 */
package com.ds365.order.classify;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.activity.BaseFragment;
import com.ds365.order.adapter.ClassGridAdapter;
import com.ds365.order.bean.CategoryContextList;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class Fragment_pro_type extends BaseFragment implements View.OnClickListener{
	private ListView listView;// 商品展示
	private ClassGridAdapter adapter;// 分类适配器
	/**
	 * Null means nothing is loaded; onResume resets it, and the file read and the fetch both
	 * replace it.
	 */
	private static CategoryContextList contextList;// 具体分类展示集合
	private RelativeLayout netWork;// 网络连接界面
	private Button reLineNet;// 重新连接
	private int typename;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_fragment_pro_type, null);
		// 网络连接部件
		netWork = (RelativeLayout) view.findViewById(R.id.Network);
		reLineNet = (Button) view.findViewById(R.id.Relink);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setVerticalScrollBarEnabled(false);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		return view;
	}

	@Override
	protected void initCreate() {
	}

	@Override
	protected void initView() {
		// With typename 0 and the network up, nothing is loaded and neither view's visibility is
		// changed.
		typename = getArguments().getInt("typename");
		if (!NetUtil.checkNet(getActivity())) {
			getIoContextSave(typename);
			// The read sets contextList only when the file parses, so a missing file leaves
			// whatever value it already held.
			if (contextList != null) {
				netWork.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				netWork.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
		} else {
			if (typename != 0) {
				netWork.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if(GloableParams.RESETMAIN){
				  getServiceCategoryContext(typename);
				  GloableParams.RESETMAIN = false;
				}else{
					getIoContextSave(typename);	
				}
				
			}
		}
	 
	}

	@Override
	protected void initSetListener() {
		reLineNet.setOnClickListener(this);
	}

	/**
	 * 进行本地存储 IO操作
	 */
	private void getIoContextSave(int cId) {
		byte[] buf = new byte[1024];
		int length;
		ByteArrayOutputStream bout = new ByteArrayOutputStream();// //内存输出流
		try {
			// For cId 12 this opens "ds365_fen12.txt", the same name the fetch writes, so cache
			// and server data share one file per category.
			FileInputStream in = getActivity().openFileInput("ds365_fen" + cId + ".txt");
			while ((length = in.read(buf)) != -1) {
				bout.write(buf, 0, length);
			}
			byte content[] = bout.toByteArray();
			// Decoded as UTF-8 to match the bytes written after a fetch.
			contextList = jsonByFastJson(new String(content, "UTF-8"));// 设置contextList
			adapter = new ClassGridAdapter(getActivity(), contextList);
			listView.setAdapter(adapter);
			in.close();
			bout.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to the server when the file was missing or unparsable and the network is
		// available.
		if (contextList == null && NetUtil.checkNet(getActivity()))
			getServiceCategoryContext(typename);
	}

	@Override
	public void onResume() {
		// Cleared so the visibility checks in initView depend on a fresh load rather than a list
		// left by another category.
		contextList = null;
		super.onResume();
	}

	/**
	 * Json用阿里巴巴解析数据
	 * 
	 * @param str
	 * @return
	 */
	private CategoryContextList jsonByFastJson(String str) {
		return JSON.parseObject(str , CategoryContextList.class);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Relink:
			// Retries only when a category id was supplied in the arguments.
			if (typename != 0)
		     getServiceCategoryContext(typename);
			break;
		}
	}

	/***
	 * 访问接口启动异步任务
	 */
	private void getServiceCategoryContext(final int cateId) {
		// The argument 1 passed to executeProxy is not read; doInBackground uses the captured
		// cateId.
		new MyHttpTask< Integer>() {
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(getActivity());
				super.onPreExecute();
			}

			@Override
			protected Object doInBackground(Integer... params) {
				CategoryEngine engine = BeanFactory
						.getImpl(CategoryEngine.class);
				return engine.getServiceCategoryContextList(cateId);
			}

			@Override
			protected void onPostExecute(final Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog(); 
				// A null result counts as failure: the current views stay as they are and only a
				// busy-network toast appears.
				if (result != null) {
					contextList = (CategoryContextList) result;
					adapter = new ClassGridAdapter(getActivity(), contextList);
					listView.setAdapter(adapter);
					netWork.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					new Thread(new Runnable() {
						public void run() {
							try {
								// 流操作
								File file = new File(getActivity().getFilesDir() + "/ds365_fen"	+ cateId + ".txt");
								// The old file is removed before the new JSON of the result is
								// written in private mode.
								file.delete();
								String fenString = JSON.toJSONString(result);
								FileOutputStream outputStream;
								/**
								 * 打开输出流 如果文件不存在就创建该文件
								 * Context.MODE_PRIVATE：表示创建的该文件只有本应用可以访问
								 */
								outputStream = getActivity().openFileOutput("ds365_fen"	+ cateId + ".txt", Context.MODE_PRIVATE);
								outputStream.write(fenString.getBytes("UTF-8"));
								outputStream.close(); 
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}).start();
				} else {
					PromptManager.showMyToast(getActivity(), "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(1);
	};
}
