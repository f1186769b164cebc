/*
 * Shows one order's details: the receiver, the payment amounts, a history list and a product list
 * that can be expanded, and it lets the user cancel the order. initData reads the order id from
 * the intent extras and starts a request. The request result is stored in ordereDetail and passed
 * to initDate, which fills the views that initView has already found. lookProductList, useCoupon
 * and the cancel dialog all read ordereDetail and do nothing useful until the detail has arrived.
 * Cancelling goes through showShopcarDialog to a second request, getServiceCancelOrder, which only
 * reports the outcome in a toast.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.OrderFollow;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 我的订单详细活动
 * 
 */
public class MyOrderDetailActivity extends BaseActivity implements View.OnClickListener {
  private TextView orderusernameTV;// 收货人名
  private TextView orderuserphoneTV;// 收货人电话
  private TextView orderaddressDetailTV;// 收货人地址
  private ListView orderfollowLV;// 定单历史记录
  private TextView order_productprice_text;// 商品价格
  private TextView payment_carPrice_text;// 运费价格
  /**
   * Is -1 when the extras lack the "orderId" key, and keeps its default of 0 when there are no
   * extras at all.
   */
  private int orderId;// 定单id
  /**
   * Stays null until the detail request returns a result, so every click handler that reads it
   * checks for null first.
   */
  private OrderInfo ordereDetail;
  private ListView productLv;
  /**
   * Tracks whether the product list is expanded, and flips on each click of the product row.
   */
  private boolean isShowProduct = false;// 是否显示商品
  private TextView payment_returnPrice_text;// 返现返利折扣
  private TextView order_bottom_money_text;// 最底部的总金额
  private TextView order_invoiceHintValue_text;// 发票提示
  private TextView orderDetail_cancel_TV;// 取消订单按钮
  private ImageView lookProductIV;// 查看商品箭头
  private TextView goback;// 返回按钮
  private RelativeLayout payment_lookProductList_rel;
  /**
   * Is read by ProductLVAdapter on every getCount and getView call, so it has to be set before
   * that adapter is attached.
   */
  private List<Product> currentProductList;// 商品list

  @Override
  protected void initCreate() {
    setContentView(R.layout.my_order_detail_activity);
  }

  /**
   * A negative id only shows a toast, and the detail request is still sent with that id.
   */
  private void getPreData() {
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
      orderId = bundle.getInt("orderId", -1);
      if (orderId < 0) {
        PromptManager.showMyToast(MyOrderDetailActivity.this, "订单信息错误，请重试");
      }
    }
    getServiceOrderDetail();
  }

  private void getServiceOrderDetail() {
    // The progress dialog opened in onPreExecute is closed in onPostExecute on both the success
    // path and the failure path. A null result counts as a network failure.
    new MyHttpTask<Integer>() {
      @Override
      protected void onPreExecute() {
        PromptManager.showCommonProgressDialog(MyOrderDetailActivity.this);
        super.onPreExecute();
      }

      @Override
      protected Object doInBackground(Integer... params) {
        MyCentreEngine mcEngine = BeanFactory.getImpl(MyCentreEngine.class);
        LogUtil.info("" + GloableParams.USERID + orderId + GloableParams.SUPPLIERID);
        return mcEngine.getServiceOrderDetail(GloableParams.USERID, orderId, GloableParams.SUPPLIERID);
      }

      @Override
      protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        PromptManager.closeProgressDialog();
        if (result != null) {
          ordereDetail = (OrderInfo) result;
          if (ordereDetail != null) {
            initDate(ordereDetail);
          } else {
            PromptManager.showMyToast(MyOrderDetailActivity.this, "获取定单信息失败");
          }

        } else {
          PromptManager.showMyToast(MyOrderDetailActivity.this, "网络连接繁忙,请稍后再试！！！");
        }

      }
    }.executeProxy(orderId);
  }

  /**
   * Dereferences getAddress_info and getPayment_info with no null checks, so the result object
   * must carry both of them. The invoice hint and the bottom total both show the same order price.
   */
  protected void initDate(OrderInfo ordereDetail) {
    orderusernameTV.setText("姓名:" + ordereDetail.getAddress_info().getName());// 姓名
    orderuserphoneTV.setText("手机号:" + ordereDetail.getAddress_info().getPhone());// 手机
    orderaddressDetailTV.setText("地址:" + ordereDetail.getAddress_info().getAddressArea() + " "
        + ordereDetail.getAddress_info().getAreaDetail());// 送货地址
    order_productprice_text.setText("￥" + ordereDetail.getPayment_info().getProductprice() + "元");// 商品价格
    payment_carPrice_text.setText("￥" + ordereDetail.getPayment_info().getYunfei() + "元");// 运费价格
    payment_returnPrice_text.setText("￥" + ordereDetail.getPayment_info().getReturnprice() + "元");// 返现金额
    order_bottom_money_text.setText("￥" + ordereDetail.getPayment_info().getOrderprice() + "元");// 最底部显示的金额
    order_invoiceHintValue_text.setText("￥" + ordereDetail.getPayment_info().getOrderprice() + "元");// 拿到提示发票的金额
    // 配置订单历史操作数据
    List<OrderFollow> order_followList = ordereDetail.getOrder_follows();
    // An empty list is used in place of a null one, so the adapter still gets set and shows no
    // rows.
    if (order_followList == null) {
      order_followList = new ArrayList<OrderFollow>();
    }
    // Reverses the list in place, so entries A, B, C come from the server but are shown as C, B,
    // A.
    Collections.reverse(order_followList);
    orderfollowLV.setAdapter(new OrderfollowAdapter(order_followList));
    // 根据订单状态设置取消按钮
    if ("2".equals(ordereDetail.getFlag())) {
      orderDetail_cancel_TV.setClickable(false);
      orderDetail_cancel_TV.setText("订单不可修改");
      orderDetail_cancel_TV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
    } else if ("3".equals(ordereDetail.getFlag())) {
      orderDetail_cancel_TV.setClickable(false);
      orderDetail_cancel_TV.setText("订单已完成");
      orderDetail_cancel_TV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
    }

  }

  @Override
  protected void initView() {
    productLv = (ListView) findViewById(R.id.productLv);
    orderusernameTV = (TextView) findViewById(R.id.orderusernameTV);
    orderuserphoneTV = (TextView) findViewById(R.id.orderuserphoneTV);
    orderaddressDetailTV = (TextView) findViewById(R.id.orderaddressDetailTV);
    orderfollowLV = (ListView) findViewById(R.id.orderfollowLV);
    order_productprice_text = (TextView) findViewById(R.id.order_productprice_text);
    payment_carPrice_text = (TextView) findViewById(R.id.payment_carPrice_text);
    payment_returnPrice_text = (TextView) findViewById(R.id.payment_returnPrice_text);
    order_bottom_money_text = (TextView) findViewById(R.id.order_bottom_money_text);
    order_invoiceHintValue_text = (TextView) findViewById(R.id.order_invoiceHintValue_text);
    orderDetail_cancel_TV = (TextView) findViewById(R.id.orderDetail_cancel_TV);
    lookProductIV = (ImageView) findViewById(R.id.payment_lookProduct_IV);
    goback = (TextView) findViewById(R.id.head_gobackTV);
    payment_lookProductList_rel = (RelativeLayout) findViewById(R.id.payment_lookProductList_rel);
    goback.setOnClickListener(this);
    payment_lookProductList_rel.setOnClickListener(this);
    MyApplication.addActivity(this);
  }

  @Override
  protected void initData() {
    getPreData();// 获取上一个活动传递过来的数据
  }

  private class OrderfollowAdapter extends BaseAdapter {

    private List<OrderFollow> orderFollowList;

    public OrderfollowAdapter(List<OrderFollow> orderFollowList) {
      this.orderFollowList = orderFollowList;
    }

    /**
     * getItem and getItemId below both return the position. getView reads each entry straight from
     * orderFollowList.
     */
    @Override
    public int getCount() {
      return orderFollowList == null ? 0 : orderFollowList.size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = null;
      FollowViewHolder holder;
      if (convertView == null) {
        holder = new FollowViewHolder();
        view = View.inflate(MyOrderDetailActivity.this, R.layout.my_orderdetail_follow_listitem, null);
        holder.followTimeTV = (TextView) view.findViewById(R.id.orderlist_followtime1_TV);
        holder.followOperationTV = (TextView) view.findViewById(R.id.orderlist_followoperation1_TV);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (FollowViewHolder) view.getTag();
      }
      holder.followTimeTV.setText("" + orderFollowList.get(position).getTime());
      holder.followOperationTV.setText("" + orderFollowList.get(position).getOperation());
      return view;
    }

  }

  static class FollowViewHolder {
    TextView followTimeTV;
    TextView followOperationTV;
  }

  @Override
  protected void refreshData() {
  }

  /**
   * The View argument is not used, and onClick passes null. Clicks made before the detail arrives
   * are ignored because ordereDetail is null then. Each expand attaches a fresh ProductLVAdapter,
   * and only when the product list has entries. An empty or null list still makes productLv
   * visible, but with no new adapter.
   */
  public void lookProductList(View v) {
    if (ordereDetail != null) {
      isShowProduct = !isShowProduct;
      if (isShowProduct) {
        currentProductList = ordereDetail.getProductlist();
        if (currentProductList != null && currentProductList.size() > 0) {
          productLv.setAdapter(new ProductLVAdapter());
        }
        lookProductIV.setBackgroundResource(R.drawable.arrow);
        productLv.setVisibility(View.VISIBLE);
      } else {
        productLv.setVisibility(View.GONE);
        lookProductIV.setBackgroundResource(R.drawable.arrow_right);
      }
    }

  }

  private class ProductLVAdapter extends BaseAdapter {
    /**
     * This builder is shared by all rows of one adapter and is cleared before each use, so text
     * from one row never carries into the next.
     */
    StringBuilder standSB = new StringBuilder();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * Building options here makes sure they exist before the first getView call reaches
     * displayImage.
     */
    public ProductLVAdapter() {
      initImageLoader();
    }

    @Override
    public int getCount() {
      return currentProductList == null ? 0 : currentProductList.size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      View view;
      if (convertView == null) {
        holder = new ViewHolder();
        view = View.inflate(MyOrderDetailActivity.this, R.layout.payment_list_item, null);
        holder.productImg = (ImageView) view.findViewById(R.id.item_productImage_IV);
        holder.productTitleTV = (TextView) view.findViewById(R.id.payment_item_prodName_text);
        holder.productPriceTV = (TextView) view.findViewById(R.id.payment_item_prodPrice_text);
        holder.productNumTV = (TextView) view.findViewById(R.id.productNumValue);
        holder.standardTV = (TextView) view.findViewById(R.id.item_prodstanard_text);
        view.setTag(holder);
      } else {
        view = convertView;
        holder = (ViewHolder) view.getTag();
      }
      // 设置展示的商品名，图片。规格，数量等

      holder.productTitleTV.setText(currentProductList.get(position).getName());
      holder.productPriceTV.setText("￥" + currentProductList.get(position).getSaleprice());
      holder.productNumTV.setText("" + currentProductList.get(position).getNumber());
      // 设置规格
      if (currentProductList.get(position).getStandard() != null && currentProductList.get(position).getStandard().size() > 0) {
        Map<String, String> map = currentProductList.get(position).getStandard().get(0);
        // 清空原有内容
        standSB.delete(0, standSB.length());
        for (Map.Entry<String, String> me : map.entrySet()) {
          String tempValue = me.getValue();
          if (tempValue == null || "null".equals(tempValue)) {
            tempValue = "无";
          }
          standSB.append(me.getKey() + ":" + "  " + tempValue + "\n");
        }
        holder.standardTV.setText("" + standSB.substring(0, standSB.length() - 1));
      } else {
        holder.standardTV.setText("规格：无");
      }
      // The "" + turns a null picture into the text "null". Any URL that does not contain "http"
      // gets the server domain put in front of it, and its "{0}" placeholder replaced by a fixed
      // size prefix.
      String tempImgUrl = "" + currentProductList.get(position).getPic();
      if (!tempImgUrl.contains("http")) {
        tempImgUrl = MyApplication.getMyApplication().getServerDoMain() + tempImgUrl;
        tempImgUrl = tempImgUrl.replace("{0}", "T175X228_");
      }
      // imageLoader is not declared in this class. The options here come from initImageLoader.
      imageLoader.displayImage(tempImgUrl, holder.productImg, options, animateFirstListener);
      return view;
    }

  }

  static class ViewHolder {
    ImageView productImg;
    TextView productTitleTV;
    TextView productPriceTV;
    TextView productNumTV;
    TextView standardTV;
  }

  /**
   * Does nothing until the detail request has brought the order. Only flag "1" leads to the
   * confirm dialog.
   */
  public void useCoupon(View view) {
    if (ordereDetail == null) {
      return;
    }
    String flag = ordereDetail.getFlag();
    if ("1".equals(flag)) {
      showShopcarDialog(orderId);
    } else {
      PromptManager.showMyToast(MyOrderDetailActivity.this, "订单状态不可取消");
    }
  }

  // 弹出取消订单确认对话框
  private void showShopcarDialog(final int position) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

      @Override
      public void onCancel(DialogInterface dialog) {
        LogUtil.info(" 取消对话框");
      }
    });
    builder.setMessage("您确定要取消这件商品？");
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        getServiceCancelOrder(orderId);
      }
    });
    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        LogUtil.info(" 回到界面");
      }
    });
    builder.show();
  }

  // 取消定单
  public void getServiceCancelOrder(final int orderId) {
    new MyHttpTask<Integer>() {
      @Override
      protected void onPreExecute() {
        PromptManager.showCommonProgressDialog(MyOrderDetailActivity.this);
        super.onPreExecute();
      }

      @Override
      protected Object doInBackground(Integer... params) {
        MyCentreEngine mcEngine = BeanFactory.getImpl(MyCentreEngine.class);
        return mcEngine.getServiceCancelOrder(GloableParams.USERID, orderId);
      }

      @Override
      protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        PromptManager.closeProgressDialog();
        if (result != null) {
          Boolean isSuccess = (Boolean) result;
          if (isSuccess) {
            PromptManager.showMyToast(MyOrderDetailActivity.this, "订单已经成功取消！！！");
          } else {
            PromptManager.showMyToast(MyOrderDetailActivity.this, "取消订单失败！！！");
          }
        } else {
          PromptManager.showMyToast(MyOrderDetailActivity.this, "网络连接繁忙,请稍后再试！！！");
        }
      }
    }.executeProxy(orderId);
  }

  /**
   * Both an empty URI and a failed load show ic_error. Bitmaps are cached in memory and on disc
   * and decoded as RGB_565, and each one is faded in when it is displayed.
   */
  private void initImageLoader() {

    options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_error)
        .showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true)
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(1)).build();
  }

  private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /**
     * This list is static, so it is shared by every listener instance in the process. It is
     * synchronized because load callbacks may reach it from more than one thread.
     */
    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
      // Only a successful load is checked, and a URI is animated only the first time it appears.
      // After that it is recorded, so later displays of the same image, such as on recycled rows,
      // show it without the fade.
      if (loadedImage != null) {
        ImageView imageView = (ImageView) view;
        boolean firstDisplay = !displayedImages.contains(imageUri);
        if (firstDisplay) {
          FadeInBitmapDisplayer.animate(imageView, 1);
          displayedImages.add(imageUri);
        }
      }
    }
  }

  /**
   * Is assigned each time a ProductLVAdapter is built, and is read in its getView.
   */
  DisplayImageOptions options;

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.head_gobackTV:
        finish();
        break;
      case R.id.payment_lookProductList_rel:// 显示和隐藏商品详细信息
        lookProductList(null);
        break;
      default:
        break;
    }
  }

}
