/*
 * Shows product categories: a column of title tabs on the left and, beside it, a ListView with the
 * contents of the chosen category. When online it loads the top list, builds the tabs, loads the
 * first category's contents, and writes each response as UTF-8 JSON to private files. When offline
 * it reads those files instead and shows the retry panel if they are missing. The category list,
 * contents and selected id are static, so they outlive any one instance. RESETCLASSIFY makes
 * refreshData clear the tabs and reload them.
 */
package com.ds365.order.classify;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.activity.SearchActivity;
import com.ds365.order.adapter.ClassGridAdapter;
import com.ds365.order.bean.CateGoryTopList;
import com.ds365.order.bean.CategoryContextList;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.main_page.activity.MainTabBaseActivity;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.view.MyOtherViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ClassIFyActivity extends MainTabBaseActivity implements View.OnClickListener {
	/**
	 * A lazily created static instance; every later getInstanse call returns this same object.
	 */
	private static ClassIFyActivity classIFyActivity;
	public static ClassIFyActivity getInstanse() {
		if (classIFyActivity == null) {
			classIFyActivity = new ClassIFyActivity();
		}
		return classIFyActivity;
	}
	/**
	 * The position of each tab view is its index in this list, so clicks and pager pages map
	 * straight to it.
	 */
	private static List<CateGoryTopList> titleList;
	private static CategoryContextList contextList;
	/**
	 * 0 means no category id is known yet; the retry button uses this to choose between reloading
	 * contents and reloading the whole top list.
	 */
	private static  int goodsId=0;
	private TextView[] toolsTextViews;
	private View[] views;
	private RelativeLayout relTop;
	private ScrollView scrollView;
	private LinearLayout toolsLayout;
	private RelativeLayout netWork;
	private Button reLineNet;
	private ListView listView;
	private ClassGridAdapter adapter;
	/**
	 * 0 means not measured yet; the getters below fill these in on first use.
	 */
	private int scrollViewHeight = 0;
	private int scrollViewMiddle = 0;
	private View viewTitle;
	private TextView textView;
	private int currentItem = 0;
	private LayoutInflater inflaterOhter;
	// viewpager配置商品详情界面
	private  MyOtherViewPager shop_pager;
	//填充viewpager页面的适配器
	private ShopAdapter shopAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView runs before super.onCreate, so the layout is already set when the base
		// class's onCreate runs.
		setContentView(R.layout.activity_class_ify);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On touch-down, hides the soft keyboard if a focused view holds a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
	@Override
	protected void initCreate() {
	}

	@Override
	protected void initView() {
		relTop = (RelativeLayout) findViewById(R.id.relTop);
		shop_pager=(MyOtherViewPager) findViewById(R.id.goods_pager);
		scrollView = (ScrollView) findViewById(R.id.tools_scrlllview);
		toolsLayout = (LinearLayout) findViewById(R.id.tools);
		netWork= (RelativeLayout)findViewById(R.id.Network);
		reLineNet = (Button)findViewById(R.id.Relink);
		listView= (ListView)findViewById(R.id.listView);
		//屏蔽滚动条
		listView.setVerticalScrollBarEnabled(false);
		//去掉分割线
		listView.setDivider(null);
		listView.setDividerHeight(0);
		inflaterOhter = LayoutInflater.from(ClassIFyActivity.this);
		// Offline: use the cached files, and show the retry panel only when no title list could be
		// read. Online: fetch here only when RESETCLASSIFY is false, because refreshData handles
		// the true case and then clears it.
		if(!NetUtil.checkNet(this)){
			getIoSave();
			if(titleList==null){
				netWork.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				showToolsView(titleList);
			}
		}else{
			if(!GloableParams.RESETCLASSIFY){
				getServiceCategoryTopList();
				netWork.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
		relTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClassIFyActivity.this, SearchActivity.class);
				startActivity(intent);
				
			}
		});
	
		registerOnClick();
        MyApplication.addActivity(this);
	}
	 private void registerOnClick(){
		 reLineNet.setOnClickListener(this);
	 }
	@Override
	protected void initData() {
		
	}

	@Override
	protected void refreshData() {
		// Tabs are removed first because showToolsView appends to toolsLayout and would otherwise
		// double them.
		if(NetUtil.checkNet(this) && GloableParams.RESETCLASSIFY){
			netWork.setVisibility(View.GONE);
			toolsLayout.removeAllViews();
			getServiceCategoryTopList();
			listView.setVisibility(View.VISIBLE);
			GloableParams.RESETCLASSIFY=false;
		}
		
	}
	private void getIoSave(){
	   // Reads the file in 1024-byte chunks, then decodes the whole buffer as UTF-8 before
	   // parsing. A missing file or bad JSON is printed, and titleList keeps its earlier value.
	   byte[] buf=new byte[1024];
       ByteArrayOutputStream bout=new ByteArrayOutputStream();
       try
       {
           //读取缓存的分类标题文件
           FileInputStream in=ClassIFyActivity.this.openFileInput("ds365_fen_title.txt");
           int read=-1;
           while((read=in.read(buf))!=-1)
           {
               bout.write(buf, 0, read);
               
           }
           byte[] content = bout.toByteArray();

           titleList = listByFastJson(new String(content,"UTF-8"));
           // Loads the first category's cached contents so the list is filled as soon as the tabs
           // appear.
           getIoContextSave(titleList.get(0).getId());
           in.close();
           bout.close();
       }
       catch(Exception e)
       {
           e.printStackTrace();
       };
	}
	private List<CateGoryTopList> listByFastJson(String json){
		return JSON.parseObject(json, new TypeReference<List<CateGoryTopList>>() {  
        }); 
	}
	private CategoryContextList jsonByFastJson(String json){
		return JSON.parseObject(json, CategoryContextList.class);
	}
	/**
	 * The file name pairs with the writer in getServiceCategoryContext; id 12 reads
	 * "ds365_fen12.txt". On any failure the retry panel replaces the list.
	 */
	private void getIoContextSave(final int cId){
		 byte[] buf=new byte[1024];
	     ByteArrayOutputStream bout=new ByteArrayOutputStream();
	     try
	     {
	           //读取缓存的分类详情文件
	           FileInputStream in=ClassIFyActivity.this.openFileInput("ds365_fen"+cId+".txt");
	           int read=-1;
	           while((read=in.read(buf))!=-1)
	           {
	               bout.write(buf, 0, read);
	               
	           }
	           byte[] content = bout.toByteArray();

	           contextList = jsonByFastJson(new String(content,"UTF-8"));
	           if(contextList!=null){
	        	   netWork.setVisibility(View.GONE);
	        	   listView.setVisibility(View.VISIBLE);
	        	   adapter = new ClassGridAdapter(ClassIFyActivity.this,contextList);
		       	   listView.setAdapter(adapter);
	           }
	           in.close();
	           bout.close();
	     }
	     catch(Exception e)
	     {
	    	    netWork.setVisibility(View.VISIBLE);
	       		listView.setVisibility(View.GONE);
	            e.printStackTrace();
	     };
	}
	/**
	 * Inflates one tab per category and sets its view id to the index. The TextViews are kept for
	 * changeTextColor, and the first tab starts highlighted.
	 */
	private void showToolsView(List<CateGoryTopList> list) {
		
		toolsTextViews = new TextView[list.size()];
		views = new View[list.size()];
		for (int i = 0; i < list.size(); i++) {
			viewTitle = inflaterOhter.inflate(
					R.layout.item_b_top_nav_layout, null);
			viewTitle.setId(i);
			viewTitle.setOnClickListener(toolsItemListener);

			textView = (TextView) viewTitle
					.findViewById(R.id.text);
			textView.setText(list.get(i).getTitle());
			textView.setSingleLine(true);
			toolsLayout.addView(viewTitle);

			toolsTextViews[i] = textView;
			views[i] = viewTitle;

		}
		changeTextColor(0);

	}
	private View.OnClickListener toolsItemListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Offline, a click records the id in goodsId and loads the cached contents. Online, it
			// requests the contents from the server.
			if(!NetUtil.checkNet(ClassIFyActivity.this)){
				goodsId=titleList.get(v.getId()).getId();
				getIoContextSave(titleList.get(v.getId()).getId());
				changeTextColor(v.getId());
				contextList = null;
			}else{
				getServiceCategoryContext(titleList.get(v.getId()).getId());
				changeTextColor(v.getId());
				netWork.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			
		}
	};
	/**
	 * 获取类型数据分类
	 * 
	 */
	private void getServiceCategoryTopList() {
		// On success this stores the list, takes the first id (an empty list leaves goodsId
		// unchanged), builds the tabs, requests those contents, and caches the list. A null result
		// shows a toast.
		new MyHttpTask<Integer>() {
			
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(ClassIFyActivity.this);
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(Integer... params) {
				
				CategoryEngine engine=BeanFactory.getImpl(CategoryEngine.class);
				return engine.getServiceCategoryTopList();
			}
			
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if (result!=null) {
					titleList=(ArrayList<CateGoryTopList>) result;
					try {
						goodsId=titleList.get(0).getId();
					} catch (Exception e) {
						e.printStackTrace();
					}
					showToolsView(titleList);
					getServiceCategoryContext(goodsId);
					// The cache is written on its own thread so the file write does not block the
					// UI; MODE_PRIVATE replaces any earlier file.
					new Thread(new Runnable() {
			               @Override
			               public void run() {
			                   String fenString = JSON.toJSONString(titleList);
			                   try {
			                       FileOutputStream out = ClassIFyActivity.this
			                           .openFileOutput("ds365_fen_title.txt",
			                           Context.MODE_PRIVATE);
			                       out.write(fenString.getBytes("UTF-8"));
			                       out.close();
			                   } catch (Exception e) {
			                       e.printStackTrace();
			                   }
			               }
		               }).start();
				} else {
					PromptManager.showMyToast(ClassIFyActivity.this, "网络连接繁忙,请稍后再试！！！");
				}
				
			}
			
		}.executeProxy(1);
	}
	/**
	 * 根据分类id获取分类详情
	 * @param cateId
	 */
	 private void getServiceCategoryContext(final int cateId){
 		// cateId is final so the background task and the cache-writing thread can use it; the file
 		// name is built from it.
 		new MyHttpTask<Integer>() {
 			
 			@Override
 			protected void onPreExecute() {
 				PromptManager.showCommonProgressDialog(ClassIFyActivity.this);
 				super.onPreExecute();
 			}
 			@Override
 			protected Object doInBackground(Integer... params) {
 				
 				CategoryEngine engine=BeanFactory.getImpl(CategoryEngine.class);
 				return engine.getServiceCategoryContextList(cateId);
 			}
 			
 			@Override
 			protected void onPostExecute(final Object result) {
 				super.onPostExecute(result);
 				PromptManager.closeProgressDialog();
 				if (result!=null) {
 					contextList=(CategoryContextList) result;
 					adapter = new ClassGridAdapter(ClassIFyActivity.this,contextList);
 			       	listView.setAdapter(adapter);
 			       	netWork.setVisibility(View.GONE);
 			       	listView.setVisibility(View.VISIBLE);
 			       	new Thread(new Runnable() {
			               @Override
			               public void run() {
			                   try {
			                       File file = new File(ClassIFyActivity.this
			                           .getFilesDir() + "/ds365_fen" + cateId + ".txt");
			                       // The cached file for this id is removed first, then rewritten
			                       // with the new JSON.
			                       file.delete();
			                       String fenString = JSON.toJSONString(result);
			                       FileOutputStream out = ClassIFyActivity.this
			                           .openFileOutput("ds365_fen" + cateId + ".txt",
			                           Context.MODE_PRIVATE);
			                       out.write(fenString.getBytes("UTF-8"));
			                       out.close();
			                   } catch (Exception e) {
			                       e.printStackTrace();
			                   }
			               }
		               }).start();
 				} else {
 					PromptManager.showMyToast(ClassIFyActivity.this, "网络连接繁忙,请稍后再试！！！");
 				}
 			}
 		}.executeProxy(1);
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Relink:
			// If a category id is known, only its contents are retried; otherwise the whole top
			// list is reloaded, and its tabs replace any shown from the cache.
			if(goodsId!=0){
				getServiceCategoryContext(goodsId);
			}else{
				toolsLayout.removeAllViews();
				getServiceCategoryTopList();
			}
				
			break;
		default:
			break;
		}

	}
	/**
	 * 改变分类的颜色
	 * @param id
	 */
	private void changeTextColor(int id) {
		// Resets every tab other than id to the plain colours, then highlights id. With 3 tabs and
		// id 1, tabs 0 and 2 are reset and tab 1 is highlighted. A bad index or missing array is
		// printed.
		try {
			for (int i = 0; i < toolsTextViews.length; i++) {
				if (i != id) {
					toolsTextViews[i]
							.setBackgroundColor(Color.parseColor("#eeeeee"));
					toolsTextViews[i]
							.setTextColor(Color.BLACK);
				}
			}
			toolsTextViews[id]
					.setBackgroundColor(Color.parseColor("#ffffff"));
			toolsTextViews[id]
					.setTextColor(Color.rgb(0xff, 0x5d, 0x5e));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 改变左侧分类的位置
	 * @param clickPosition
	 */
	private void changeTextLocation(int clickPosition) {

		// Scrolls so the tab's centre sits at the middle of the ScrollView. A tab with top 400 and
		// height 80 in a 600-high view gives x = 400 - 300 + 40 = 140.
		int x = views[clickPosition].getTop() - getScrollViewMiddle()
				+ getViewheight(views[clickPosition]) / 2;
		scrollView.smoothScrollTo(0, x);

	}
	private int getScrollViewMiddle() {
		// Cached once non-zero; a view not yet laid out gives 0, so the value is measured again on
		// the next call.
		if (scrollViewMiddle == 0) {
			scrollViewMiddle = getScrollViewheight() / 2;
		}
		return scrollViewMiddle;
	}
	private int getScrollViewheight() {
		if (scrollViewHeight == 0) {
			scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
		}
		return scrollViewHeight;

	}
	private int getViewheight(View view) {
		return view.getBottom() - view.getTop();

	}
	/**
	 * viewpager切换商品界面监听
	 */
	private MyOtherViewPager.OnPageChangeListener onPageChangeListener =new MyOtherViewPager.OnPageChangeListener(){
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			// Keeps the pager on the selected page. The tabs are recoloured and scrolled only when
			// the position differs from currentItem.
			if(shop_pager.getCurrentItem()!=position){
				shop_pager.setCurrentItem(position);
			}
			if(currentItem!=position){
				changeTextColor(position);
				changeTextLocation(position);
			}
			currentItem=position;
		}

	};

	/**
	 * 切换页面的适配器
	 */
	private class ShopAdapter extends FragmentPagerAdapter {

		public ShopAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets a new fragment with its category id under "typename"; the page count
			// is the size of titleList.
			Fragment fragment = new Fragment_pro_type();
			Bundle bundle = new Bundle();
		    int categoryId=titleList.get(position).getId();
			bundle.putInt("typename",categoryId);
			fragment.setArguments(bundle);
			return fragment;
		}

		@Override
		public int getCount() {
			return titleList.size();
		}

	}


}
