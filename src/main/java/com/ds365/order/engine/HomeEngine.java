package com.ds365.order.engine;

import com.ds365.order.bean.BrandList;
import com.ds365.order.bean.DefaultParas;
import com.ds365.order.bean.HomeInfo;
import com.ds365.order.bean.HomeJing;
import com.ds365.order.bean.Product;

import java.util.List;

/**
 * Each method makes one remote call. In HomeEngingImpl, null means the call failed. List methods
 * return an empty list when the server sends a null result.
 */
public interface HomeEngine {

	/**
	 * 访问主页之前的版本更新检测默认参数接口
	 * 
	 * @param supplierId
	 * @return
	 */
	public DefaultParas getServiceDefault(int supplierId);

	/**
	 * 首页接口V3_13
	 * 
	 * @param lastDateStr
	 * @param sysVersion
	 * @param regionId
	 * @return
	 */
	public HomeInfo getServiceHomeInfo(String lastDateStr, int sysVersion,
			int regionId);
	
	/**
	 * 商品收藏推荐
	 * @param pageIndex
	 * @return
	 */
	public HomeJing getServiceHomeJingInfo(int pageIndex);
	
	/**
	 * Takes the same single int as getServiceHomeJingInfo.
	 */
	public HomeJing getServiceBommInfo(int pageIndex);
	
	/**
	 * Same signature as getServiceHomeJingInfo. Both return a HomeJing.
	 */
	public HomeJing getServiceHomeJingGetInfo(int pageIndex);

	/**
	 * 限量抢购
	 * 
	 * @param pageIndex
	 * @param pageSize
	 * @param supplierId
	 * @return
	 */
	public List<Product> getServiceHomeMarketing(int pageIndex, int pageSize,
			int supplierId);

	/**
	 * 团购更多
	 * 
	 * @param cid
	 * @param regionId
	 * @param sort
	 * @param pageIndex
	 * @param pageSize
	 * @param supplierId
	 * @return
	 */
	public List<Product> getServiceHomeGroupBuy(int cid, int regionId,
			int sort, int pageIndex, int pageSize, int supplierId);

	/**
	 * 摇一摇
	 * 
	 * @param supplierId
	 * @return
	 */
	public List<Product> getServiceHomeShake(int supplierId);
	
	

	/**
	 * 判断是否已经收藏此产品
	 * @param userId
	 * @param productId
	 * @return
	 */
	public boolean isAddFav(int userId,int productId);
	
	//品牌更多
	public List<BrandList> getServicePinMore();
}
