/*
 * Holds app-wide mutable state as plain static fields, shared by every screen for the life of the
 * process. Screens read these fields directly instead of passing values along, so a value written
 * by one screen is what the next screen sees until some code resets it. Several boolean fields act
 * as one-shot signals that tell another screen to reload or refresh. The web page screen reads
 * USERID, which starts at -1, and USERLOCATION, which starts empty, to decide which query to add
 * to a page address.
 */
package com.ds365.order;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.ds365.order.bean.Category;
import com.ds365.order.bean.CategoryContextList;
import com.ds365.order.bean.DefaultUrlInfo;
import com.ds365.order.bean.HotList;
import com.ds365.order.bean.ShopCartCount;
import com.ds365.order.bean.UserInfo;

import java.util.List;

/** 全局静态变量 */
public final class GloableParams {

	// 代理IP
	public static String PROXY_IP = "";
	// 代理端口
	public static int PROXY_PORT = 0;
	// 广告栏列表
	public static List<DefaultUrlInfo> BANNERLIST;
	// 全部商品三级分类的列表
	public static List<Category> categoryList;
	// 全部商品及相对应的分类
	public static CategoryContextList CONTEXTLIST;
	// 搜索发现热销商品的列表
	public static List<HotList> HOTLIST;
	// 智能搜索关键字列表
	public static String[] hotSearchList;
	// 屏幕宽度
	public static int WINDOW_WIDTH = 0;
	// 屏幕高度
	public static int WINDOW_HEIGH = 0;
	// 是否登录好
	public static boolean isLogin;
	// 用户信息
	public static UserInfo userInfo;
	// 点击市场营销时的Fragment对象
	public static Fragment MARKETINGTO;
	// APP全局类变量
	public static Context CONTEXT;
	// 用户ID
	public static int USERID = -1;

	/**
	 * Defaults to 0, while USERID starts at -1; the web page screen checks only USERID, where any
	 * value at or below 0 means no user is signed in.
	 */
	public static int SUPPLIERID = 0;
	// 用户所在市
	public static String USERLOCATION = "";
	// 重新加载首页（当选择供应商城时使用）
	public static boolean RESETMAIN = false;
	// 重新加载分类
	public static boolean RESETCLASSIFY = false;
	// 欢迎页面
	public static boolean WELCOMEPAGE = true;
	// 购物车List适配器刷新
	public static boolean ORADAPTER = true;
	// 重刷购物车Fragement
	public static boolean ORFEN = true;
	// 加载购物车商品
	public static boolean ORLOADER = true;
	// 获取用户名
	public static String USERNAME = "";
	// 提交订单
	public static boolean SUBMITOK = false;
	// 退回地址
	public static boolean SETDEFAULTADDRESS = false;
	// 确认提货地址重刷购物车
	public static boolean CARTTO = false;
	// 检查版本更新标识
	public static int RUUID = 0;
	// 是否强更
	public static boolean MUSTUPDATE = false;
	/**
	 * Starts false and, like the other flags here, keeps whatever value was last written until the
	 * process ends.
	 */
	public static boolean formLogin = false;
	// 点击我的页面跳转时不切换fragement
	public static Activity myCenterActivity = null;
	// 购物车数量和价格实体对象
	public static ShopCartCount shopCartCount;

	public static boolean isShowPhoneSet = false;//如果从设置页面切换过来进入代客下单界面如果在主界面则不弹出输入手机号对话框

	//购物车计算是否点击了结算
	public static boolean isShopCarPayment=false;

	//从收货列表界面返回主界面
	public static boolean isAddressManageActivityReturn=false;

	//从显示界面传递过来需不需要发票信息
	public static String YESORNO=" ";
}
