package com.ds365.order.engine;

import com.ds365.order.bean.AddressInfo;
import com.ds365.order.bean.CouponInfo;
import com.ds365.order.bean.Integral;
import com.ds365.order.bean.Messager;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.ProvinceCityRegion;
import com.ds365.order.bean.ShopCartCount;
import com.ds365.order.bean.UserInfo;
import com.ds365.order.bean.VersionInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * Each method makes one remote call. Most take the user id explicitly. Paging uses pageIndex plus
 * pageNum, the page size.
 */
public interface MyCentreEngine {

	/**
	 * 获取用户信息 用户ID，积分，等级，头像，总单量，总金额等
	 * 
	 * @param userId 
	 * 
	 */
	public UserInfo getServiceUserInfoV2(int userId);
	
	/**
	 * Same argument and return type as getServiceUserInfoV2. The two are separate server calls.
	 */
	public UserInfo getServiceUserInfo(int userId);

	//全部订单
	public List<OrderInfo> getServiceOrderes(int userId,int pageIndex, int pageNum);
	
	//完成订单
	public List<OrderInfo> getServiceCompleteOrderes(int userId,int pageIndex, int pageNum);
	
	//完成扫码送积分
	public int completeOrderList(int userId,String orderno);

	//退货订单
	public List<OrderInfo> getServiceReturnOrderes(int userId,int pageIndex, int pageNum);

	/**
	 * Returns the same OrderInfo type as the order lists.
	 */
	public OrderInfo getServiceOrderDetail(int userId,int orderId, int supplierId);

	public OrderInfo getServiceRetrunDetail(int returnId);

	public boolean getServiceCancelOrder(int userId,int orderId);

	public boolean getServiceCancelReturnOrder(int userId,int returnId);

	/**
	 * Returned goods are given as JSON objects in itemList. serviceType and Files64 are sent as
	 * they are.
	 */
	public OrderInfo getServiceApplyReturnGoods(int orderId, String content,
			int serviceType, List<JSONObject> itemList, String Files64);

	/**
	 * Returns the address list instead of a flag, so callers can refresh the list from the result.
	 */
	public List<AddressInfo> getServiceAddAddress(AddressInfo address);

	public List<AddressInfo> getServiceAddressList(int userId,int pageIndex, int pageNum);

	public List<AddressInfo> getServiceLineList();

	/**
	 * 收藏接口
	 * 用户点击收藏操作
	 * @param userId 用户ID
	 * @param productId 商品ID
	 * @return 
	 */
	public String addProductFav(int userId,int productId);
	
	public List<Product> getServiceFavorites(int userId,int pageIndex, int pageSize,Boolean valid,int supplierId);
	
	/**
	 *  扫描二维码接口
	 */
	public int GetOrderIDByTwoCode(String orderNumber);
	
	/**
	 * 取消收藏接口
	 * 
	 * 用户点击取消收藏操作
	 * @param userId 用户ID
	 * @param favId 收藏ID
	 * @return 
	 */
	public boolean CancelProductFav(int userId,int favId);
	
	/**
	 * Raw List. Elements are sent as they are, so callers must put favourite record ids in it.
	 */
	public boolean CancelProductFavList(int userId,List favIdList);
	
	/**
	 * Like getServiceAddAddress, this returns the updated address list.
	 */
	public List<AddressInfo> getServiceSaveAddress(AddressInfo addressInfo);

	public List<Integral> getServiceIntegral(int userId,int pageIndex, int pageNum);

	/**
	 * 判断用户的手机号是否重复
	 * 
	 * @param TelPhone
	 * @return
	 */
	public String checkServiceUserPhone(String TelPhone);
	
	/**
	 * Takes no user id, so the session being ended must be known to the caller.
	 */
	public boolean getServiceLogOut();

	public ShopCartCount getServiceShopCartCount(int userId);

	public boolean getServiceDeleteAddress(int userId,int addressId);

	public boolean getServiceSetDefaultAddress(int userId,int addressId);

	/**
	 * The SMS code is a separate argument here. getServiceChangePassword reads everything from
	 * uinfo.
	 */
	public boolean getServiceResetPassword(UserInfo userInfo, String smsCode);

	public boolean getServiceChangePassword(UserInfo uinfo);

	public UserInfo getServiceLoginInfo(UserInfo user);

	public boolean HasUserByUserName(String username);

	public boolean updatePerson(UserInfo person);

	public boolean getServiceResetPhone(String username,String phoneNumber, String smsCode);

	public boolean getServiceFeedBack(int userId,String telephone, String email,String content);

	public String getServiceRegistSMSCode(String telPhone);

	public UserInfo getServiceRegistUser(UserInfo person);

	/**
	 * Returns a Messager rather than a UserInfo.
	 */
	public Messager getServiceUserRegister(String userName,String userPhone, String userAddress, String userTude);

	public String getServiceRegistInfo(UserInfo userInfo);

	public String getServiceRegistStateMent();

	public List<ProvinceCityRegion> getServiceProvinceCityRegion();
	
	//生成签单需要的数据
	public 
	String getYesOrderes(int userId,int orderId);
	
	public VersionInfo getServiceCheckVersion();
	
	//手动储值优惠券
	public List<CouponInfo>  getServiceCouponInfo(int userId,int pageIndex,int pageNum,int type);
}
