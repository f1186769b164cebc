package com.ds365.order.engine;

import com.ds365.order.bean.Product;

import java.util.List;

import org.json.JSONObject;

/**
 * cId is a String here. CategoryEngine passes category ids as int.
 */
public interface SearchEngine {

	public List<String> getServiceSearchKeyList();

	/**keyword搜索关键字,supplierId供应商ID*/
	public List<Product> getServiceProductList(String keyword,String orderBy, int pageIndex,int pageSize, int supplierId,int userId);
	
	/**
	 * subjectId is a theme id of the home page.
	 */
	public List<Product> getJingServiceProductList(String orderby,int subjectId, int page,int  pageNum, int supplierId, int userId);
	
	public List<Product> serviceProducContexttList(String cId,int page,int supplierId,int userId);

	public List<Product> getServiceProducContexttList(String cId,int supplierId,int userId);
	
	/**
	 * Takes one JSONObject per cart entry and returns the server's reply as text.
	 */
	public String addShoppingCartCount(List<JSONObject> shopcartList);
}
