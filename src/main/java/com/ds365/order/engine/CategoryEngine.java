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

	public CategoryContextList sssssss(int brandId);

	public CategoryContextList getServiceCategoryContextList(int categoryId);

	public List<Product> getServiceProductList(int categoryId, int brandId,
			String productName, int PageIndex, int PageSize, int sortId,
			int supplierId);

	public List<CateGoryTopList> getServiceCategoryTopList(); 
	
	public Product getServiceProductDetail(int productId, int userId, int supplierId);
	
	/**
	 * Flags such as iscb, flag and isUseYu are plain ints. Gifts go in a separate list from the
	 * ordered items in jsonArray.
	 */
	public OrderInfo getServiceSubmitOrder(int userId, int regionId, int payMentId,
			int sendTypeId, int discount, float score,
			List<JSONObject> jsonArray, String note,String billTitle,int iscb,int flag,int isUseYu,String linkName,
			String linkPhone,String address,List<JSONObject> gifts);
	
	public List<CouponInfo> getMyCouPonList(int userid, List<JSONObject> array, int pageIndex,int pageSize,int flag);
	
	public ErrorInfo userMoreCoupon(int useSpan, int userID, String id,
			String uPDown, List<JSONObject> array, int HasID, int flag);
	
	public CouponInfo CheckMyCouPon(int discount, String code,
			List<JSONObject> array);
	
	public GifInfo getServiceGifProduct(int userId,int regionId,  List<JSONObject> listproductInfo, float amount);
	
	public DefaultParas getServiceDefault(int userId);
	
	/**
	 * CheckShoppingCart and getServiceAllAmount both return PaymentInfo. Only getServiceAllAmount
	 * also takes region, supplier and a coupon code.
	 */
	public PaymentInfo CheckShoppingCart(int userId, 
			int  paymentId, List<JSONObject> array, int sendId, int discount);
	
	public PaymentInfo getServiceAllAmount(int userId, int regionId, 
			int supplier_id, List<JSONObject> array, String code, int payId,
			int sendId, int colspan);
	
	public PaymentInfo getShoppingCart(int regionId, int supplier_id);
	
	public String selectedShoppingCartItem(int productId);
	 
	/**
	 * Selects or clears every cart item at once. selectedShoppingCartItem does the same for a
	 * single productId.
	 */
	public String selectedAllShoppingCartItem(boolean isSelect);
	
	//移除购物车
	public String removeAllShoppingCartItem();

	
	//移除购物车
	public String removeShoppingCartItem(ArrayList<Integer> idResponseList);

	public UpdateShoppingInfo updateShoppingCartItemCount(int productId,
			int quantity);

	/**
	 * This overload takes a product id and quantity. The other takes a list of ids, so an
	 * ArrayList<Integer> argument picks that one.
	 */
	public String removeShoppingCartItem(int productId, int quantity);
}
