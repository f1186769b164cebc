package com.ds365.order.engine;

import com.ds365.order.bean.CateGoryTopList;
import com.ds365.order.bean.Category;
import com.ds365.order.bean.CategoryContextList;
import com.ds365.order.bean.CouponInfo;
import com.ds365.order.bean.DefaultParas;
import com.ds365.order.bean.ErrorInfo;
import com.ds365.order.bean.GifInfo;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.PaymentInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.UpdateShoppingInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every method is one remote call. Order and cart operations take cart lines as lists of
 * JSONObject rather than typed beans.
 */
public interface CategoryEngine {

	public List<Category> getServiceCategoryList(int parentId, int supplierId);

	public CategoryContextList sssssss(int cateId);

	public CategoryContextList getServiceCategoryContextList(int categoryId);

	public List<Product> getServiceProductList(int cId, int brandid,
			String orderby, int page, int pageNum, int supplierId,
			int userId);

	public List<CateGoryTopList> getServiceCategoryTopList(); 
	
	public Product getServiceProductDetail(int productId, int supplierId, int userId);
	
	/**
	 * proSaleId and groupBuyId are plain ints. Gifts go in a separate list from the
	 * ordered items in productList.
	 */
	public OrderInfo getServiceSubmitOrder(int userId, int shipId, int regionId,
			int shipTypeId, int paymentId, float paymoney,
			List<JSONObject> productList, String remark,String couponCode,int proSaleId,int groupBuyId,int supplierId,String IMEI,
			String deviceModel,String deviceID,List<JSONObject> giftList);
	
	public List<CouponInfo> getMyCouPonList(int userId, List<JSONObject> productList, int proSaleId,int groupBuyId,int supplierId);
	
	public ErrorInfo userMoreCoupon(int userId, int supplierId, String selectedCoupons,
			String currentCoupon, List<JSONObject> productList, int proSaleId, int groupBuyId);
	
	public CouponInfo CheckMyCouPon(int userId, String couponCode,
			List<JSONObject> productList);
	
	public GifInfo getServiceGifProduct(int userId,int supplierId,  List<JSONObject> productList, float couponPrice);
	
	public DefaultParas getServiceDefault(int userId);
	
	/**
	 * CheckShoppingCart and getServiceAllAmount both return PaymentInfo. Only getServiceAllAmount
	 * also takes the address, its region and the coupon codes.
	 */
	public PaymentInfo CheckShoppingCart(int supplierId, 
			int  userId, List<JSONObject> productList, int prosaleId, int groupBuyId);
	
	public PaymentInfo getServiceAllAmount(int userId, int shipId, 
			int regionId, List<JSONObject> productList, String couponCodes, int proSaleId,
			int groupBuyId, int supplierId);
	
	public PaymentInfo getShoppingCart(int userId, int supplierId);
	
	public String selectedShoppingCartItem(int itemId);
	 
	/**
	 * Selects or clears every cart item at once. selectedShoppingCartItem does the same for a
	 * single itemId.
	 */
	public String selectedAllShoppingCartItem(boolean isSelect);
	
	//移除购物车
	public String removeAllShoppingCartItem();

	
	//移除购物车
	public String removeShoppingCartItem(ArrayList<Integer> idResponseList);

	public UpdateShoppingInfo updateShoppingCartItemCount(int itemId,
			int count);

	/**
	 * This overload takes a user id and a cart-line id. The other takes a list of ids, so an
	 * ArrayList<Integer> argument picks that one.
	 */
	public String removeShoppingCartItem(int userId, int goodsId);
}
