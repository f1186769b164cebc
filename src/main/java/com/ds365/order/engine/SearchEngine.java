package com.ds365.order.engine;

import com.ds365.order.bean.Product;

import java.util.List;

import org.json.JSONObject;

/**
 * categerId is a String here. CategoryEngine passes category ids as int.
 */
public interface SearchEngine {

	public List<String> getServiceSearchKeyList();

	/**keyword搜索关键字,supplierId供应商ID*/
	public List<Product> getServiceProductList(String keyword,String categerId, int regionId,int pageIndex, int pageNum,int supplierId);
	
	/**
	 * categoryId and category_id are separate parameters and are both passed.
	 */
	public List<Product> getJingServiceProductList(String keyword,int page, int pageNum,int  categoryId, int supplier_id, int category_id);
	
	public List<Product> serviceProducContexttList(String keyword,int regionId,int page,int pagenum);

	public List<Product> getServiceProducContexttList(String keyword,int page,int pagenum);
	
	/**
	 * Takes one JSONObject per cart entry and returns the server's reply as text.
	 */
	public String addShoppingCartCount(List<JSONObject> shopcartList);
}
