/*
 * Holds one product's data as a plain serializable bean, annotated both for fastjson JSON mapping
 * and for xUtils database storage. A single instance carries catalog details, cart state such as
 * selection flags and totals, favorite ids, promotion data like discount rules and activity lists,
 * and flash-sale or group-buy fields. Almost every accessor passes its field straight through. The
 * exceptions are the local row key, whose accessors carry annotations that keep fastjson from
 * handling it, and the stock getter, which floors negative counts at zero.
 */
package com.ds365.order.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Because the class implements java.io.Serializable, every field's runtime value must be
 * serializable too. The lists and maps are declared only by interface, so the concrete collections
 * stored in them, and each DiscountRule element, must also be serializable or serializing a filled
 * instance fails.
 */
public class Product implements Serializable{

    //接收返回后的购物车商品数据后的加工标记
    private boolean isShow = false;  //值为true时显示商品信息数据，false不显示商品信息数据，直接显示提示
    private boolean checked = false;    //商品对应的商铺checkbox状态，存入数据库

    @Id
    private int _id;

    private int favoriteId;         // 收藏ID

    private int commentCount;       //商品的评论人数

    /**
     * Stored exactly as set, so it may be negative. getStockcount reports any negative value as 0,
     * while toString prints the raw value.
     */
    private int stockcount;
    private int id;
    private int producttype;
    /**
     * This is the only id held as a long; the other id fields are int, so only this one keeps
     * values beyond the int range.
     */
    private long itemid;            // 商品Id  唯一值
    private int favId;              // 该商品在购物车中的ID
    private int number;
    private String name;
    private String pic;
    /**
     * The three price fields are strings and must be parsed before any arithmetic. The other
     * money-like fields use different number types: allPrice is a float, discount a double,
     * depreciate a float and price an int.
     */
    private String saleprice;       // 售价
    private String vipprice;
    private String marketprice;     // 市场价
    private int allNum;
    private float allPrice;
    private boolean selected;       //该商品勾选CheckBox 的状态，存入数据库
    private int userId;
    /**
     * Each list entry is a string-to-string map, and the list is kept by reference.
     */
    private List<Map<String, String>> standard;
    private String NativeStand;     // 规格
    private String limitStr;
    private String xmltext;         //商品的介绍xml
    private List<String> bigPic;    //商品的大图集
    private String sku;               //商品的产品编号
    private boolean hasStock;         //是否有库存
    private int saleStatus;           //销售状态   0售完，1不允许销售     ,B2C使用
    private double discount;          //商品折扣率
    private List<DiscountRule> discountRule;
    private List<String> activityList;//商品包含的促销活动列表

    private boolean addFav;          //   用户是否已经收藏该商品，true：已收藏，false ：取消收藏

    private int productId;           //平台商品id

    private String lefttime;       // 剩余时间

    private int maxCount;            // 商品购买数限制

    private int groupCount;         // 多少件组成一组

    private int limitQty;

    private int totalCount;       //商品产品库存

    /**
     * Both dates, like lefttime, are unparsed strings in whatever format the source supplied.
     */
    private String startDate;       //开始时间
    private String endDate;         //结束时间

    private int countDownId;       //限时购(秒杀)商品id

    private int groupBuyid;          //  拼购商品id
    private int price;               //  秒杀或拼购有效参考
    private int productStatus;      //  状态码. 0 视为商品正常可售; 其他状态码表示下架原因
    private String unableDescription;  //  不可购买状态的文字说明，例如：“商品已下架”

    private float depreciate; //折扣

    /**
     * Leaves every field at its Java default (false, 0 or null), so reflection-based mapping can
     * create an empty instance and fill it through the setters.
     */
    public Product() {
    }

    /**
     * Assigns all forty-six arguments to their fields one for one and stores list and map
     * arguments as the same references, not copies. Many neighbouring parameters share a type
     * (runs of int and String), so arguments match only by position and a swapped pair still
     * compiles. The parameter order also differs from the field order: isShow and checked come
     * after allPrice here, though they are declared first.
     */
    public Product(int _id, int favoriteId, int commentCount, int stockcount, int id, int producttype, long itemid, int favId, int number, String name, String pic, String saleprice, String vipprice, String marketprice, int allNum, float allPrice, boolean isShow, boolean checked, boolean selected, int userId, List<Map<String, String>> standard, String nativeStand, String limitStr, String xmltext, List<String> bigPic, String sku, boolean hasStock, int saleStatus, double discount, List<DiscountRule> discountRule, List<String> activityList, boolean addFav, int productId, String lefttime, int maxCount, int groupCount, int limitQty, int totalCount, String startDate, String endDate, int countDownId, int groupBuyid, int price, int productStatus, String unableDescription, float depreciate) {
        this._id = _id;
        this.favoriteId = favoriteId;
        this.commentCount = commentCount;
        this.stockcount = stockcount;
        this.id = id;
        this.producttype = producttype;
        this.itemid = itemid;
        this.favId = favId;
        this.number = number;
        this.name = name;
        this.pic = pic;
        this.saleprice = saleprice;
        this.vipprice = vipprice;
        this.marketprice = marketprice;
        this.allNum = allNum;
        this.allPrice = allPrice;
        this.isShow = isShow;
        this.checked = checked;
        this.selected = selected;
        this.userId = userId;
        this.standard = standard;
        // The field NativeStand differs in case from the parameter nativeStand, so the bare name
        // already refers to the field.
        NativeStand = nativeStand;
        this.limitStr = limitStr;
        this.xmltext = xmltext;
        this.bigPic = bigPic;
        this.sku = sku;
        this.hasStock = hasStock;
        this.saleStatus = saleStatus;
        this.discount = discount;
        this.discountRule = discountRule;
        this.activityList = activityList;
        this.addFav = addFav;
        this.productId = productId;
        this.lefttime = lefttime;
        this.maxCount = maxCount;
        this.groupCount = groupCount;
        this.limitQty = limitQty;
        this.totalCount = totalCount;
        this.startDate = startDate;
        this.endDate = endDate;
        this.countDownId = countDownId;
        this.groupBuyid = groupBuyid;
        this.price = price;
        this.productStatus = productStatus;
        this.unableDescription = unableDescription;
        this.depreciate = depreciate;
    }

    /**
     * depreciate is a float kept separately from the double discount field; nothing in this class
     * keeps the two in step.
     */
    public float getDepreciate() {
        return depreciate;
    }

    public void setDepreciate(float depreciate) {
        this.depreciate = depreciate;
    }

    @JSONField(serialize = false, deserialize = false)
    public int get_id() {
        return _id;
    }

    @JSONField(serialize = false, deserialize = false)
    public void set_id(int _id) {
        this._id = _id;
    }

    /**
     * Floors the stored count at zero: a stored -3 reads as 0, while 5 reads as 5. setStockcount
     * does no clamping, so only this getter hides negatives; code that reads stock should go
     * through it rather than rely on toString output.
     */
    public int getStockcount() {
        if (stockcount < 0) {
            return 0;
        }else {
            return stockcount;
        }
    }

    public void setStockcount(int stockcount) {
        this.stockcount = stockcount;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getProducttype() {
        return producttype;
    }

    public void setProducttype(int producttype) {
        this.producttype = producttype;
    }

    public long getItemid() {
        return itemid;
    }

    public void setItemid(long itemid) {
        this.itemid = itemid;
    }

    public int getFavId() {
        return favId;
    }

    public void setFavId(int favId) {
        this.favId = favId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSaleprice() {
        return saleprice;
    }

    public void setSaleprice(String saleprice) {
        this.saleprice = saleprice;
    }

    public String getVipprice() {
        return vipprice;
    }

    public void setVipprice(String vipprice) {
        this.vipprice = vipprice;
    }

    public String getMarketprice() {
        return marketprice;
    }

    public void setMarketprice(String marketprice) {
        this.marketprice = marketprice;
    }


    public int getAllNum() {
        return allNum;
    }

    public void setAllNum(int allNum) {
        this.allNum = allNum;
    }

    public float getAllPrice() {
        return allPrice;
    }

    public void setAllPrice(float allPrice) {
        this.allPrice = allPrice;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns the stored list itself rather than a copy, as the bigPic, discountRule and
     * activityList getters also do. A caller that modifies the returned list changes this product.
     */
    public List<Map<String, String>> getStandard() {
        return standard;
    }

    public void setStandard(List<Map<String, String>> standard) {
        this.standard = standard;
    }

    public String getNativeStand() {
        return NativeStand;
    }

    public void setNativeStand(String nativeStand) {
        NativeStand = nativeStand;
    }

    public String getLimitStr() {
        return limitStr;
    }

    public void setLimitStr(String limitStr) {
        this.limitStr = limitStr;
    }

    public String getXmltext() {
        return xmltext;
    }

    public void setXmltext(String xmltext) {
        this.xmltext = xmltext;
    }

    public List<String> getBigPic() {
        return bigPic;
    }

    public void setBigPic(List<String> bigPic) {
        this.bigPic = bigPic;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public boolean isHasStock() {
        return hasStock;
    }

    public void setHasStock(boolean hasStock) {
        this.hasStock = hasStock;
    }

    public int getSaleStatus() {
        return saleStatus;
    }

    public void setSaleStatus(int saleStatus) {
        this.saleStatus = saleStatus;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public List<DiscountRule> getDiscountRule() {
        return discountRule;
    }

    public void setDiscountRule(List<DiscountRule> discountRule) {
        this.discountRule = discountRule;
    }

    public List<String> getActivityList() {
        return activityList;
    }

    public void setActivityList(List<String> activityList) {
        this.activityList = activityList;
    }

    public boolean isAddFav() {
        return addFav;
    }

    public void setAddFav(boolean addFav) {
        this.addFav = addFav;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getLefttime() {
        return lefttime;
    }

    public void setLefttime(String lefttime) {
        this.lefttime = lefttime;
    }

    /**
     * maxCount, limitQty and groupCount are stored independently; no accessor checks one against
     * another or against the stock count.
     */
    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    public int getLimitQty() {
        return limitQty;
    }

    public void setLimitQty(int limitQty) {
        this.limitQty = limitQty;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getFavoriteId() {
        return favoriteId;
    }

    public void setFavoriteId(int favoriteId) {
        this.favoriteId = favoriteId;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setIsShow(boolean isShow) {
        this.isShow = isShow;
    }

    public int getCountDownId() {
        return countDownId;
    }

    public void setCountDownId(int countDownId) {
        this.countDownId = countDownId;
    }

    public int getGroupBuyid() {
        return groupBuyid;
    }

    public void setGroupBuyid(int groupBuyid) {
        this.groupBuyid = groupBuyid;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getProductStatus() {
        return productStatus;
    }

    public void setProductStatus(int productStatus) {
        this.productStatus = productStatus;
    }

    /**
     * Prints all forty-six fields and wraps String fields in single quotes, so a null string
     * appears as 'null'. Lists print through their own toString. stockcount appears raw and can
     * show a negative where getStockcount returns 0.
     */
    @Override
    public String toString() {
        return "Product{" +
                "_id=" + _id +
                ", favoriteId=" + favoriteId +
                ", commentCount=" + commentCount +
                ", stockcount=" + stockcount +
                ", id=" + id +
                ", producttype=" + producttype +
                ", itemid=" + itemid +
                ", favId=" + favId +
                ", number=" + number +
                ", name='" + name + '\'' +
                ", pic='" + pic + '\'' +
                ", saleprice='" + saleprice + '\'' +
                ", vipprice='" + vipprice + '\'' +
                ", marketprice='" + marketprice + '\'' +
                ", allNum=" + allNum +
                ", allPrice=" + allPrice +
                ", isShow=" + isShow +
                ", checked=" + checked +
                ", selected=" + selected +
                ", userId=" + userId +
                ", standard=" + standard +
                ", NativeStand='" + NativeStand + '\'' +
                ", limitStr='" + limitStr + '\'' +
                ", xmltext='" + xmltext + '\'' +
                ", bigPic=" + bigPic +
                ", sku='" + sku + '\'' +
                ", hasStock=" + hasStock +
                ", saleStatus=" + saleStatus +
                ", discount=" + discount +
                ", discountRule=" + discountRule +
                ", activityList=" + activityList +
                ", addFav=" + addFav +
                ", productId=" + productId +
                ", lefttime='" + lefttime + '\'' +
                ", maxCount=" + maxCount +
                ", groupCount=" + groupCount +
                ", limitQty=" + limitQty +
                ", totalCount=" + totalCount +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", countDownId=" + countDownId +
                ", groupBuyid=" + groupBuyid +
                ", price=" + price +
                ", productStatus=" + productStatus +
                ", unableDescription='" + unableDescription + '\'' +
                ", depreciate=" + depreciate +
                '}';
    }

    /**
     * Nothing in this class links this text to productStatus; callers decide when to show it.
     */
    public String getUnableDescription() {
        return unableDescription;
    }

    public void setUnableDescription(String unableDescription) {
        this.unableDescription = unableDescription;
    }
}
