/*
 * Lets the logged-in user edit their profile: nickname, email, mobile, phone, birthday, sex and
 * city/district. onCreate starts two server loads that run in parallel, one for the user's info,
 * which fills the fields, and one for a province, city and district tree. The tree is flattened
 * into one city list whose entries map back to tree indices, and the chosen city's districts fill
 * a second dialog whose pick sets selRegionId. Each dialog's last checked position is kept in the
 * preferences object sp. Submitting checks the email, mobile and district text, sends a new
 * UserInfo with only the non-empty fields, and on success stores it globally and closes the
 * screen.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.CityRegion;
import com.ds365.order.bean.ProvinceCityRegion;
import com.ds365.order.bean.Region;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.widget.time.JudgeDate;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EditPersonInfo extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Holds the picker from the most recent birthday dialog; that dialog's OK listener reads the
	 * chosen date from it, so it must be set before the dialog is shown.
	 */
	WheelMain wheelMain;
	
	private UserInfo userInfo;//用户信息
	
	/**
	 * 选择的区域Code
	 */
	private int selRegionId = 0;
	
	/**
	 * 地址首选项
	 */
	private static final String[] selectCityCount = {
		"北京市",
		"苏州市",
	};
	
	/**
	 * 苏州地址
	 */
	private static final String[] proviceitemsCity = {
		"沧浪区",
		"平江区",
		"金阊区",
		"虎丘区",
		"吴中区",
		"相城区",
		"常熟市",
		"张家港市",
		"昆山市",
		"吴江市",
		"太仓市",
		"新区",
		"园区",
		"其他区"
		};
	
	/**
	 * Parallel to proviceitemsCity: the id at index i goes with the name at index i, and both
	 * arrays have 14 entries.
	 */
	private static final int[] proviceIdsCity = {
		286,
		287,
		288,
		289,
		290,
		291,
		292,
		293,
		294,
		295,
		296,
		297,
		298,
		299};
	
	/**
	 * 北京地址
	 */
	private static final String[] proviceitems = {
		"东城区",
		"西城区",
		"崇文区",
		"宣武区",
		"朝阳区",
		"丰台区",
		"石景山区",
		"海淀区",
		"门头沟区",
		"房山区",
		"通州区",
		"顺义区",
		"昌平区",
		"大兴区",
		"怀柔区",
		"平谷区",
		"密云县",
		"延庆县",
		"其他区"
		};
	/**
	 * Parallel to proviceitems: the id at index i goes with the name at index i, and both arrays
	 * have 19 entries.
	 */
	private static final int[] proviceIds = {
			644,
			645,
			646,
			647,
			648,
			649,
			650,
			651,
			652,
			653,
			654,
			655,
			656,
			657,
			658,
			659,
			660,
			661,
			662};
	
	/**
	 * 地区Code数组
	 */
	private static int[] newIDCount = null;
	
	private static String[] newStringCount = null;
	
	private TextView updateInfo_text,updateInfo_okTV;
	
	private EditText nicknameET,editEmailET,editMobileET,editTELET;//昵称，邮箱、手机、电话
	
	private TextView editBrithdayET;//生日
	
	private TextView addressProvinceET;//地址
	
	private TextView head_gobackTV;//顶部返回键
	
	private LinearLayout seleteBrithdayLL;//选择日期
	
	private LinearLayout seleteProviceLL;//选择省份和区
	
	private RadioGroup mRadioGroup ;//性别
	
	private TextView usetInfoCity;//用户所在的城市
	
	/**
	 * 判断日期的格式
	 */
	DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd");
	
	private String provinceStr;//用户所住的地区
	
	private int userId = -1;//用户的ID
	
	private String nicknameStr;//用户的昵称
	
	private String eMailStr;//用户的邮箱
	
	private String mobileStr;//用户的手机号码
	
	private String telStr;//用户的电话
	
	private String brithdayStr;//用户的生日
	
	/**
	 * Sent with every update. It is 0 when the checked radio button reads 女 and 1 otherwise, and
	 * it starts at 1 until the group reports a change.
	 */
	private int userSex = 1;//用户的性别
	/**
	 * Names of every city in every province, flattened in tree order. A position in this list is
	 * the index stored under regionIdFirst.
	 */
	private List<String> cityList;
	private List<String> regionList;
	/**
	 * For flat city position k, cityIdMark holds the province index and regionIdMark holds the
	 * city index inside that province, both as text. Example: with province 0 holding 2 cities and
	 * province 1 holding 3, position 3 maps to "1" and "1".
	 */
	private List<String> cityIdMark;
	private List<String> regionIdMark;
	private String[] cityListStringArr;
	/**
	 * Names of the current city's districts, in the same order as the ids in regionList, so one
	 * dialog index reads both.
	 */
	private String[] regionListStringArr;
	private List<ProvinceCityRegion> addressList;
	
	
	@Override
	protected void initCreate() {}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_userinfo);
		super.onCreate(savedInstanceState);
		getLoginUserId();
		// Both loads are asynchronous. The address tree selects the user's own city only if the
		// user info has already arrived when the tree is processed; otherwise it starts at the
		// first city of the first province.
		getServicePersonal();
		initProvinceCityRegionData();
	}
	
	
	/**
	 * 如果是修改用户信息,初始化地址为当前用户的城市和区
	 * @param addressProvince
	 * @param addressCity
	 */
	private void initFirstRegionArr(String addressProvince, String addressCity) {
		// Stays 0,0 when no province and city pair matches, including when the user's names are
		// null, because equalsIgnoreCase(null) returns false.
		int province=0,city=0;
		if(addressList==null||addressList.size()==0){
			initProvinceCityRegionData();
		}else{
			for (int i =0; i < addressList.size(); i++){
				for (int j =0; j < addressList.get(i).getChildlist().size(); j++){
					// Both names must match, ignoring case. The loop does not stop at a match, so
					// the last matching pair wins.
					if(addressList.get(i).getName().equalsIgnoreCase(addressProvince)&&addressList.get(i).getChildlist().get(j).getName().equalsIgnoreCase(addressCity)){
						province=i;city=j;
					}
				}
			}
		}
		getRegionArray(province, city);
	}
	
	/**
	 * The parameters are a province index and a city index in addressList. The district names go
	 * into regionListStringArr, and their ids into regionList in the same order. The district dialog
	 * checks only that regionList is non-null, so it needs one earlier call here. This returns
	 * null only when no address data is loaded, and in that case it starts the loading chain.
	 */
	private List<String> getRegionArray(int cityMark,int regionMark){
		// The list is replaced on every call, dropping the previous city's ids. Even the no-data
		// path below leaves an empty, non-null list.
		regionList = new ArrayList<String>();
		if(addressList==null||addressList.size()==0){
			dealProvinceCityRegionData();return null;
		}
		// Reads province cityMark, then its city regionMark, then that city's district list.
		List<Region> tempCityRegion = addressList.get(cityMark).getChildlist().get(regionMark).getChildlist();
		regionListStringArr = new String[tempCityRegion.size()];
		for (int i = 0,len=tempCityRegion.size(); i < len; i++) {
			regionListStringArr[i] = tempCityRegion.get(i).getName();
			regionList.add(tempCityRegion.get(i).getId());
		}
		return regionList;
	}

	/**
	 * Flattens the tree's cities into cityList and the two index mark lists, and copies the names
	 * into cityListStringArr for the dialog. It then builds the district list for the user's city
	 * if the user info is loaded, or for the first city otherwise. With no tree loaded it only
	 * starts the load, which calls back here when it finishes.
	 */
	private void dealProvinceCityRegionData(){
		if(addressList==null||addressList.size()==0){
			initProvinceCityRegionData();return;
		}
		cityIdMark = new ArrayList<String>();
		regionIdMark = new ArrayList<String>();
		cityList = new ArrayList<String>();
		for (int cityMark = 0; cityMark < addressList.size(); cityMark++) {
			for (int regionMark = 0; regionMark < addressList.get(cityMark).getChildlist().size(); regionMark++) {
				cityList.add(addressList.get(cityMark).getChildlist().get(regionMark).getName());
				cityIdMark.add(cityMark + "");
				regionIdMark.add(regionMark + "");
			}
		}
		// AlertDialog's single-choice items take an array, so the list is copied position by
		// position, keeping the flat indices the same.
		int lengthCity = cityList.size();
		cityListStringArr = new String[lengthCity];
		for (int i = 0; i < lengthCity; i++) {
			cityListStringArr[i] = cityList.get(i);
		}
		if (userInfo != null) {
			initFirstRegionArr(userInfo.getProvinceName(), userInfo.getCityName());
		}else {
			getRegionArray(0, 0);
		}
	}
	
	/**
	 * 省份和区域列表的获取
	 */
	private void initProvinceCityRegionData(){
		// Shows a progress dialog, fetches the tree in the background, then stores it and rebuilds
		// the city and district lists. A null result only shows the busy toast and leaves the
		// earlier lists as they were.
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(EditPersonInfo.this);
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceProvinceCityRegion();
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if(result!=null){
					addressList = (List<ProvinceCityRegion>) result;
					dealProvinceCityRegionData();
				}else{
					PromptManager.showMyToast(EditPersonInfo.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(0);
	}
	
	/**
	 * 获取用户的ID
	 */
	private void getLoginUserId(){
		// A negative id means nobody is logged in. The toast does not stop the screen, but
		// updateInfo then ignores submits.
		userId = GloableParams.USERID;
		if (userId < 0) {
			PromptManager.showMyToast(this,"请您先登录~");
		}
	}
	/**
	 * 获取用户的个人信息
	 */
	private void getServicePersonal(){
		// Fetches the profile for userId in the background and fills the views from it. A null
		// result shows the busy toast and leaves userInfo as it was.
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(EditPersonInfo.this);
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.getServiceUserInfoV2(params[0]);
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if(result!=null){
					userInfo = (UserInfo)result;
					LogUtil.info("userInfo============"+userInfo);
					if(userInfo != null){
						initViewData();
					}else {
						PromptManager.showMyToast(EditPersonInfo.this, "网络连接繁忙,请稍后再试！！！");
					}
				}else{
					PromptManager.showMyToast(EditPersonInfo.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(userId);
	}
	
	/**
	 * 页面的初始化
	 */
	@Override
	protected void initView() {
		usetInfoCity = (TextView)findViewById(R.id.usetInfoCity);
		nicknameET = (EditText)findViewById(R.id.edit_nick_name);
		editEmailET = (EditText)findViewById(R.id.edit_Email_ET);
		editMobileET = (EditText)findViewById(R.id.Edit_mobile_ET);
		editTELET = (EditText)findViewById(R.id.edit_TEL_ET);
		editBrithdayET = (TextView)findViewById(R.id.editBrithdayET);
		addressProvinceET = (TextView)findViewById(R.id.add_address_province);
		updateInfo_text = (TextView)findViewById(R.id.updateInfo_text);
		updateInfo_okTV = (TextView)findViewById(R.id.updateInfo_okTV);
		head_gobackTV = (TextView)findViewById(R.id.head_gobackTV);
		mRadioGroup = (RadioGroup)findViewById(R.id.radioGroup);
		
		seleteBrithdayLL = (LinearLayout)findViewById(R.id.seleteBrithdayLL);
		seleteProviceLL = (LinearLayout)findViewById(R.id.seleteProviceLL);
		
		// initSetListener reads the view fields found above, so it has to run after these lookups.
		initSetListener();
		//为单选框赋予响应
		mRadioGroup.setOnCheckedChangeListener(new RadioButtonOnCheckedChangeListenerImpl());
		//选择城市的对话框
		usetInfoCity.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditPersonInfo.this);
				builder.setTitle("请选择地区");
				// The stored flat city index marks the checked entry. It defaults to the first
				// entry.
				int which = sp.getInt("regionIdFirst", 0);
				// cityList is set only once the address tree has been processed, so the dialog
				// opens only after that.
				if (cityList != null) {
					builder.setSingleChoiceItems(cityListStringArr, which,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									usetInfoCity.setText(cityListStringArr[which]);
									// The old district text belonged to the previous city, so it
									// is cleared. selRegionId is not changed here; only a district
									// pick sets it.
									addressProvinceET.setText("");
									// Maps the flat position back to its province and city indices
									// through the mark lists and rebuilds the district arrays for
									// that city.
									getRegionArray(Integer.parseInt(cityIdMark.get(which)), Integer.parseInt(regionIdMark.get(which)));
									SharedPreferences.Editor editor = sp.edit();
									// This index is kept in preferences across sessions and marks
									// the checked city when the dialog opens again. It must stay a
									// position in cityListStringArr.
									editor.putInt("regionIdFirst", which);
									editor.commit();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.show();
				}else{
					PromptManager.showMyToast(EditPersonInfo.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		});
		
		//选择区域的对话框
		addressProvinceET.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(EditPersonInfo.this);
				builder.setTitle("请选择区域");
				// One stored district position is shared by all cities and marks the checked entry
				// in whichever city's list is shown.
				int which = sp.getInt("regionIdSecond", 0);
				if(regionList != null){
					// When the city text reads 北京市, regionIdFirst is rewritten to that entry's
					// flat index, so the city dialog marks Beijing even if the stored index
					// pointed elsewhere.
					initFirstDefaultCityId();
					builder.setSingleChoiceItems(regionListStringArr,
							which, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									addressProvinceET.setText(regionListStringArr[which]);
									// District ids are kept as text. The parsed value is the
									// region id that updateInfo sends.
									selRegionId = Integer.parseInt(regionList.get(which));
									SharedPreferences.Editor editor = sp.edit();
									editor.putInt("regionIdSecond", which);
									editor.commit();
									dialog.dismiss();
								}
							});
					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
					builder.show();
				}else{
					PromptManager.showMyToast(EditPersonInfo.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		});
		MyApplication.addActivity(this);
	}
	

	@Override
	protected void initData() {
	}
	
	
	@Override
	protected void refreshData() {}
	
	/**
	 * 选择出生日期
	 * @param view
	 */
	public void seleteBrithday(View view){
		/**
		 * 设置初始化的时间
		 */
		Calendar calendar = Calendar.getInstance();
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		
		// The picker opens on the date already in the field when it parses as yyyy-MM-dd, and on
		// today otherwise.
		String time = editBrithdayET.getText().toString(); 
		if(JudgeDate.isDate(time, "yyyy-MM-dd")){
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();	
			}
		}
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March gives 2. It is passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String selTime = wheelMain.getTime();
				Date selData;
				try {
					selData = dateFormat.parse(selTime);
					// The parsed date is midnight of the chosen day. Picking today gives a time
					// not later than now, so it is rejected; yesterday is accepted. If parsing
					// throws, the catch falls through and the text is still set.
					if(new Date().getTime() <= selData.getTime()){
						PromptManager.showMyToast(EditPersonInfo.this, "请您选择今天之前的日期");
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				editBrithdayET.setText(wheelMain.getTime());
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		}).show();
	}
	
	/**
	 * 选择省份
	 * @param view
	 */
	public void seleteProvice(View view){
		// Opens the same district dialog as the district text view, but it opens once the city
		// list exists instead of checking regionList. It saves the position before it updates the
		// text.
		AlertDialog.Builder builder = new AlertDialog.Builder(EditPersonInfo.this);
		builder.setTitle("请选择区域");
		int which = sp.getInt("regionIdSecond", 0);
		if(cityList != null){
			initFirstDefaultCityId();
			builder.setSingleChoiceItems(regionListStringArr,
					which, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							SharedPreferences.Editor editor = sp.edit();
							editor.putInt("regionIdSecond", which);
							editor.commit();
							addressProvinceET.setText(regionListStringArr[which]);
							selRegionId = Integer.parseInt(regionList.get(which));
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			builder.show();
		}else{
			PromptManager.showMyToast(EditPersonInfo.this, "网络连接繁忙,请稍后再试！！！");
		}
	}
	
	/**
	 * 点击更新用户信息
	 * 
	 * @param view
	 */
	public void updateInfo(View view) {
		// When nobody is logged in, a submit does nothing and shows nothing.
		if (userId >= 0) {
			nicknameStr = nicknameET.getText().toString().trim();
			eMailStr = editEmailET.getText().toString().trim();
			mobileStr = editMobileET.getText().toString().trim();
			telStr = editTELET.getText().toString().trim();
			brithdayStr = editBrithdayET.getText().toString().trim();
			provinceStr = addressProvinceET.getText().toString().trim();
			
			String addressProvince = addressProvinceET.getText().toString().trim();
			
			if(!"".equals(eMailStr)){
				String reg = "[a-zA-Z0-9_.]{2,20}@[a-zA-Z0-9]+(\\.[a-zA-Z]+){1,3}";
				if(!eMailStr.matches(reg)){
					PromptManager.showMyToast(this, "请输入正确的邮箱");
					return;
				}
			}
			
			// A blank district text stops the submit with a toast.
			if (StringUtils.isBlank(addressProvince)) {
				// 区域地址不能空
				ToastUtil.showShortToast("区域地址不能为空");
			} else if (addressProvince.length() < 1) {
				// 区域地址字数过少
				ToastUtil.showShortToast("区域地址字数过少");
			} else {
				
				//判断手机号码
				if(!"".equals(mobileStr)){
					// Requires 11 digits: a 1, then a digit from 3 to 9, then 9 more digits.
					// "13812345678" passes and "12812345678" fails.
					String reg = "^1([3-9][0-9])\\d{8}$";
					if(!mobileStr.matches(reg)){
						if(mobileStr.length()!=11){
							PromptManager.showMyToast(this, "请输入正确的手机号");return;
						}
						PromptManager.showMyToast(this, "请输入正确的手机号");return;
					}
				}
				
				// selRegionId is the region loaded with the user's info, or the district picked on
				// this page from the list of the city shown; 0 leaves it out of the request.
				if(addressList==null){
					initProvinceCityRegionData();
					PromptManager.showMyToast(this,"请重新选择地址");
				}
				
				// A fresh object is built, so fields left empty on screen are not set at all. Sex
				// is always sent.
				final UserInfo info = new UserInfo();
				info.setUserId(GloableParams.USERID);
				// 需要修改的昵称
				if(!"".equals(nicknameStr)){
					info.setNickName(nicknameStr);
				}
				
				// 需要修改的邮箱
				if(!"".equals(eMailStr)){
					info.setEmail(eMailStr);
				}

				// 需要修改的性别
				info.setSex(userSex);

				// 需要修改的手机号码
				if(!"".equals(mobileStr)){
					info.setPhone(mobileStr);
				}

				// 需要修改的电话
				if(!"".equals(telStr)){
					info.setTel(telStr);
				}
				
				// 需要修改的生日日期
				if(!"".equals(brithdayStr)){
					info.setBirthday(brithdayStr);
				}
				// 需要修改的区域信息
				if(selRegionId>0){
					info.setRegionId(selRegionId);
				}
				updateUserInfo(info);
			}
		}
	}
	
	private void initFirstDefaultCityId() {
		if(usetInfoCity.getText().toString().trim().equalsIgnoreCase("北京市")){
			// Both callers reach this only after dealProvinceCityRegionData has filled
			// cityListStringArr. The loop does not stop, so the last 北京市 entry sets the index.
			for (int i = 0; i < cityListStringArr.length; i++) {
				if(cityListStringArr[i].equalsIgnoreCase("北京市")){
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("regionIdFirst", i);
					editor.commit();
				}
			}
		}
	}

	/**
	 * 更新用户的信息
	 * 
	 * @param info
	 */
	private void updateUserInfo(final UserInfo info) {
		// Expects a Boolean from the engine. On true the submitted object, which holds only the
		// fields set in updateInfo, becomes the global user info and the screen closes. False
		// shows a failure toast, and null shows the busy toast.
		new MyHttpTask<Integer>() {
			@Override
			protected void onPreExecute() {
				PromptManager.showCommonProgressDialog(EditPersonInfo.this);
				super.onPreExecute();
			}
			@Override
			protected Object doInBackground(Integer... params) {
				MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
				return engine.updatePerson(info);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				PromptManager.closeProgressDialog();
				if(result != null){
					boolean isSuccess = (Boolean)result;
					if (isSuccess) {
						PromptManager.showMyToast(EditPersonInfo.this, "修改成功！！！");
						GloableParams.userInfo = info;
						finish();
					} else {
						PromptManager.showMyToast(EditPersonInfo.this, "修改失败");
					}
				}else{
					PromptManager.showMyToast(EditPersonInfo.this, "网络连接繁忙,请稍后再试！！！");
				}
			}
		}.executeProxy(userId);
	}
	
	
	/**
	 * RadioButton的事件监听器 按了单选框做出响应
	 */
	private class RadioButtonOnCheckedChangeListenerImpl implements
			RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if (EditPersonInfo.this != null) {
				// 获取当前的单选按钮实例，得到单选按钮选项显示的文字内容
				RadioButton rb = (RadioButton) EditPersonInfo.this.findViewById(group.getCheckedRadioButtonId());
				String currentSelected = rb.getText().toString();
				if ("女".equals(currentSelected)) {
					userSex = 0;
				} else {
					userSex = 1;
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_gobackTV://顶部返回键
			finish();
			break;
		// Both the text and the OK view submit. The handlers below take a View they never read, so
		// null is passed.
		case R.id.updateInfo_text:// 修改
		case R.id.updateInfo_okTV:
			updateInfo(null);
			break;
		case R.id.seleteProviceLL://选择区域
			seleteProvice(null);
			break;
		case R.id.seleteBrithdayLL://选择生日
			seleteBrithday(null);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Fills each view only when the fetched field is non-null, so missing fields keep whatever the
	 * view already shows.
	 */
	protected void initViewData() {
		if(userInfo.getNickName() != null){
			nicknameET.setText(""+userInfo.getNickName());
		}
		if(userInfo.getEmail()!=null){
			editEmailET.setText(""+userInfo.getEmail());
		}
		if(userInfo.getPhone()!=null){
			editMobileET.setText(""+userInfo.getPhone());
		}
		if(userInfo.getTel()!=null){
			editTELET.setText(""+userInfo.getTel());
		}
		if(userInfo.getBirthday()!=null){
			editBrithdayET.setText(""+userInfo.getBirthday());
		}
		if(userInfo.getCityName() != null){
			usetInfoCity.setText(userInfo.getCityName());
		}
		if(userInfo.getAreaName()!=null){
			addressProvinceET.setText(userInfo.getAreaName());
		}
		// A region id of 0 counts as none, so selRegionId stays 0 and the submit leaves the region
		// out.
		if(userInfo.getRegionId()!=0){
			selRegionId = userInfo.getRegionId();
		}
		// Checking the woman button fires the group's change listener, which sets userSex to 0.
		// Any other value leaves the checked state as the layout set it.
		if(userInfo.getSex() == 0){
			mRadioGroup.check(R.id.woman);
		}
		
	}
	protected void initSetListener() {
		updateInfo_okTV.setOnClickListener(this);//顶部OK键
		updateInfo_text.setOnClickListener(this);//修改&更新
		head_gobackTV.setOnClickListener(this);//顶部返回键
		seleteBrithdayLL.setOnClickListener(this);//选择日期
		seleteProviceLL.setOnClickListener(this);//选择省份和区
	}
}
