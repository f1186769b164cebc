/*
 * Runs the checkout screen for a cart passed in the intent extra "productlist". Each product
 * becomes a JSON item in productJsobList, which every server request (totals, gifts, coupons,
 * coupon checks, submission) then reads, so it must be built before any of them start. Address,
 * default shipping and payment ids (cached in the sp preferences), order totals, gift items and
 * usable coupons are loaded by separate MyHttpTask requests whose callbacks fill the views.
 * Choosing list coupons or entering a coupon code updates currentUseCouponInfo and allCouponMoney
 * and then re-requests totals and gifts. Submitting runs through goSubmit, an optional code check,
 * updateSubmitOrder, a confirm dialog and getServiceSubmitOrder; on success it opens the result
 * page and deletes the user's cart rows from the local database.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.AddressInfo;
import com.ds365.order.bean.CouponInfo;
import com.ds365.order.bean.DefaultParas;
import com.ds365.order.bean.ErrorInfo;
import com.ds365.order.bean.GifInfo;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.PaymentInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.DensityUtil;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MoneyUtils;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tappable area registered in initSetListener reports to onClick here, which forwards to the
 * same handlers that layout click attributes would call with a View argument.
 */
public class PaymentCenterActivity extends BaseActivity implements View.OnClickListener {

    private PaymentCenterActivity activity = this;
    /**
     * Request code checked in onActivityResult; any result returned for request code 0 closes this
     * screen.
     */
    private final static int GO_TO_LOGIN = 0;
    /**
     * Used both as the request code for the success page and as the result code this screen passes
     * back to its caller before finishing.
     */
    private final byte GO_SUBMIT_SUCCESSFUL = 1;
    /**
     * Each of these expand flags flips on every tap of its section, so false means the section is
     * collapsed.
     */
    private boolean isShowProduct = false;// 产品详情
    private boolean isShowGiftProduct = false;// 赠品详情
    private boolean isShowCoupon;// 使用优惠券


    // 收货地址
    private TextView paymentAddress;
    private TextView paymentName;
    private TextView paymentPhone;
    private ImageView lookProductIV;
    private ImageView lookGiftProductIV;
    private LinearLayout paymentPayTypeRelUseCoupon;
    private ImageView paymentLookProductCouponIV;

    // 订单商品列表
    private ListView productLV;
    /**
     * Cart as received from the intent; when isFavorable is set, its first element is taken as the
     * promotional product whose countdown and group-buy ids go into several requests.
     */
    private ArrayList<Product> currentProductList;
    List<AddressInfo> addressList;
    // 赠品商品列表
    private ArrayList<Product> currentGiftProductList;
    /**
     * Rebuilt on each expansion of the gift section; the gift callback refreshes it when the gift
     * list turns out empty.
     */
    private ProductLVAdapter giftAdapter;
    // 优惠券
    private ListView couPonListview;
    private TextView payment_coupon_count_choose;

    // 购买产品的总价
    private TextView allProductPriceTV;
    // 购买产品的总优惠
    private TextView paymentfavorablePriceTV;
    private TextView payment_coupon_text;
    // 赠品列表
    private ListView giftproductLv;
    private TextView giftproductBottom_TV;

    // 应付金额
    private TextView productOrderPriceTV;

    private TextView paymentBottomPriceTV;
    private float totoprice;
    // 提交订单
    private TextView payment_goSubmit_TV;
    /**
     * Delivery address used at submission; it stays null until the address list yields a default
     * or single entry, or the user picks one in the address screen.
     */
    AddressInfo addressInfo;
    private GifInfo gifInfo;
    /**
     *head_goback 返回按钮
     */
    private TextView head_gobackTV;

    /**
     * When true, the first cart item becomes favorableProduct and the gift lookups are skipped;
     * otherwise favorableProduct stays null and the promo ids sent are 0.
     */
    private boolean isFavorable;
    private Product favorableProduct;
    private PaymentPayHintCouponAdapter payHintCouponAdapter;
    private TextView couponBottom_TV;
    /**
     * Coupons applied to the order; only entries with isCheck() true are sent. It holds either the
     * one entered code from checkCoupon or the very list passed to userMoreCouponInitMoney.
     */
    protected List<CouponInfo> currentUseCouponInfo;
    /**
     * Coupons the server says are usable for this cart; null until getCouponListInfos returns, and
     * the coupon adapter is built from it on first expansion.
     */
    private List<CouponInfo> couponInfos = null;


    /**
     * Request form of the cart, one object per product with ItemId, SKU, Count and AddedPrice;
     * goSubmit refuses to continue when it is null or empty.
     */
    List<JSONObject> productJsobList;
    /**
     * Id and Number of each gift product from the last gift response, sent along with the order;
     * coupons and out-of-stock entries are not included.
     */
    List<JSONObject> productGiftList;


    private TextView checkUseCouponTV;
    /**
     * Code read from the coupon box at check time; goSubmit compares it with the last checked code
     * to decide whether a new check is needed first.
     */
    private String CheckMyCouPonStr;
    private RelativeLayout payment_Gift_rel;

    /**
     * Order amount from the last totals response, 0 until one arrives; coupon totals are clamped
     * against it so the payable amount never drops to zero or below.
     */
    private float shouldPayMoney;


    private EditText checkCouponET;
    /**
     * Last code sent to checkCoupon; when the box still holds this code, goSubmit submits without
     * checking it again.
     */
    private String oldCheckMyCouPonStr;
    /**
     * Region of the chosen address, copied at submit time; a value of 0 blocks submission.
     */
    private int regionId;
    /**
     * Default shipping and payment ids, read from and written to sp under "defaultShipId" and
     * "defaultPayId"; 0 means not known yet.
     */
    private int defaultShipId;
    private int defaultPayId;
    private RelativeLayout payment_address_rel;
    private RelativeLayout payment_lookProductList_rel;
    private RelativeLayout payment_payType_rl;
    /**
     * Device serial from DensityUtil, or the user id as text when that is empty; sent with the
     * order.
     */
    String IMEI;
    /**
     * Lifecycle hook from BaseActivity; it starts the address lookup so a default address can be
     * shown.
     */
    @Override
    protected void initCreate() {
        // 获取收货地址
        getServiceAddressList();
    }

    /**
     * The layout is set first, then the cart is turned into request data and the default, totals,
     * gift and coupon requests start; their callbacks write to the view fields that initView
     * binds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.payment_center_activity);
        super.onCreate(savedInstanceState);

        getProductListAndGifProduct();

    }
    /**
     * Hides the soft keyboard on a touch-down anywhere the event reaches the activity, for example
     * to close the coupon-code keyboard, then lets the base class handle the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(PaymentCenterActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
    /**
     * 获取可用的优惠券列表
     */

    private void getCouponListInfos() {
        final int userID = GloableParams.USERID;
        MyHttpTask<Integer> myHttpTask = new MyHttpTask<Integer>() {

            @Override
            protected Object doInBackground(Integer... params) {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.getMyCouPonList(userID, productJsobList, favorableProduct != null ? favorableProduct.getCountDownId() : 0, favorableProduct != null ? favorableProduct.getGroupBuyid() : 0, GloableParams.SUPPLIERID);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result != null) {
                    couponInfos = (List<CouponInfo>) result;
                    if (couponInfos == null || couponInfos.size() == 0) {
                        paymentPayTypeRelUseCoupon.setVisibility(View.GONE);
                        couponBottom_TV.setVisibility(View.GONE);
                    } else {
                        paymentPayTypeRelUseCoupon.setVisibility(View.VISIBLE);
                        couponBottom_TV.setVisibility(View.VISIBLE);
                    }
                } else {
                    paymentPayTypeRelUseCoupon.setVisibility(View.GONE);
                    couponBottom_TV.setVisibility(View.GONE);
                }
            }
        };
        myHttpTask.execute();
    }

    /**
     * Turns the intent cart into productJsobList, fixes the device id, and starts the gift,
     * default and coupon requests. With a missing or empty cart, only a toast is shown and no
     * request starts.
     */
    private void getProductListAndGifProduct() {
        currentProductList = (ArrayList<Product>) getIntent().getSerializableExtra("productlist");
        IMEI = DensityUtil.getDeviceSN(MyApplication.CONTEXT);
        // The device serial can be empty on some devices, so the user id stands in as the
        // identifier.
        if (StringUtils.isEmpty(IMEI)) {
            IMEI = GloableParams.USERID + "";
        }
        if (currentProductList != null && currentProductList.size() != 0) {
            productJsobList = new ArrayList<JSONObject>();
            // Converts each cart line; a line whose put fails is dropped and the rest are still
            // sent.
            for (int i = 0; i < currentProductList.size(); i++) {
                Product product = currentProductList.get(i);
                JSONObject jsobj = new JSONObject();
                try {
                    jsobj.put("ItemId", product.getId());
                    jsobj.put("SKU", product.getSku());
                    jsobj.put("Count", product.getNumber());
                    jsobj.put("AddedPrice", product.getSaleprice());
                    productJsobList.add(jsobj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (isFavorable) {
                favorableProduct = currentProductList.get(0);
            } else {
                // The first gift lookup passes a coupon deduction of 0 because no coupon is
                // applied yet.
                getServiceGifInfo(0.0f);
            }
            // The shipping id is cached in sp. When it is 0, the defaults are fetched first and
            // totals are requested once they arrive; otherwise totals are requested right away.
            defaultShipId = sp.getInt("defaultShipId", 0);
            if (defaultShipId == 0) {
                getServiceDafault(false);

            } else {
                getServiceAllAmount();

            }
            // Runs regardless of the defaults branch; the coupon list does not depend on shipping
            // or payment ids.
            getCouponListInfos();

        } else {
            PromptManager.showMyToast(PaymentCenterActivity.this, "没有购物清单");
        }

    }

    /**
     * 获取所有金额
     */
    private void getServiceAllAmount() {
        MyHttpTask<Integer> myHttpTask = new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(PaymentCenterActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                String currentUseCouponStr = "";
                // Joins checked codes with a comma before each and then drops the first comma:
                // with A checked, B unchecked and C checked it builds ",A,C", which becomes "A,C".
                // No checked coupons give "".
                for (int i = 0; currentUseCouponInfo != null && i < currentUseCouponInfo.size(); i++) {
                    if (currentUseCouponInfo.get(i).isCheck()) {
                        currentUseCouponStr += "," + currentUseCouponInfo.get(i).getCouponCode();
                    }
                }
                if (currentUseCouponStr.startsWith(",")) {
                    currentUseCouponStr = currentUseCouponStr.substring(1);
                }
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.getServiceAllAmount(GloableParams.USERID, defaultShipId, addressInfo != null ? addressInfo.getRegionId() : 0, productJsobList, currentUseCouponStr, favorableProduct != null ? favorableProduct.getCountDownId() : 0, favorableProduct != null ? favorableProduct.getGroupBuyid() : 0, GloableParams.SUPPLIERID);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if (result != null) {
                    initAllPrice((PaymentInfo) result);
                } else {
                    PromptManager.showMyToast(PaymentCenterActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }
        };
        myHttpTask.executeProxy(0);
    }


    /**
     * 获取赠品
     */
    private void getServiceGifInfo(final float allCouponMoney) {

        MyHttpTask<Integer> myHttpTask = new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.getServiceGifProduct(GloableParams.USERID, GloableParams.SUPPLIERID, productJsobList, allCouponMoney);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result != null) {
                    gifInfo = (GifInfo) result;
                    // A reply with neither a product list nor a coupon list counts as no gifts:
                    // the section is hidden and any open adapter refreshed.
                    if (gifInfo == null || (gifInfo.getProductList() == null && gifInfo.getCouponList() == null)) {
                        payment_Gift_rel.setVisibility(View.GONE);
                        giftproductBottom_TV.setVisibility(View.GONE);
                        if (giftAdapter != null) {
                            giftAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (currentGiftProductList != null && currentGiftProductList.size() > 0) {
                            currentGiftProductList.clear();
                        } else
                            currentGiftProductList = new ArrayList<Product>();
                        // Rebuilt from scratch on each reply so the order never carries gifts from
                        // an earlier coupon state.
                        productGiftList = new ArrayList<JSONObject>();
                        // 获取赠送商品
                        for (int i = 0; gifInfo.getProductList() != null && i < gifInfo.getProductList().size(); i++) {
                            Product product = gifInfo.getProductList().get(i);
                            JSONObject jsobj = new JSONObject();
                            try {
                                jsobj.put("Id", product.getId());
                                jsobj.put("Number", product.getNumber());
                                productGiftList.add(jsobj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // From here the display list is the reply's own product list object, so
                        // the coupon and out-of-stock entries added below are appended to that
                        // same list.
                        currentGiftProductList = (ArrayList<Product>) gifInfo.getProductList();
                        // 获取优惠券
                        if (gifInfo.getCouponList() != null && gifInfo.getCouponList().size() > 0) {
                            if (currentGiftProductList == null)
                                currentGiftProductList = new ArrayList<Product>();
                            // Gift coupons are shown in the same list as gift products and go
                            // through the same row adapter.
                            currentGiftProductList.addAll(gifInfo.getCouponList());
                        }

                        // 库存不足的产品
                        if (currentGiftProductList == null)
                            currentGiftProductList = new ArrayList<Product>();
                        currentGiftProductList.addAll(gifInfo.getNotStockProdList());

                        if (currentGiftProductList != null && currentGiftProductList.size() > 0) {
                            payment_Gift_rel.setVisibility(View.VISIBLE);
                            giftproductBottom_TV.setVisibility(View.VISIBLE);
                            // Resetting the flag before calling lookGiftProductList makes that
                            // toggle land on "expanded", so each gift reply shows the list open
                            // with a fresh adapter.
                            isShowGiftProduct = false;
                            lookGiftProductList(null);
                        } else {
                            payment_Gift_rel.setVisibility(View.GONE);
                            giftproductBottom_TV.setVisibility(View.GONE);
                            if (giftAdapter != null) {
                                giftAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } else {
                    payment_Gift_rel.setVisibility(View.GONE);
                    giftproductBottom_TV.setVisibility(View.GONE);
                }

            }
        };
        myHttpTask.executeProxy(0);
    }

    /**
     * Shows product total, discount and coupon deduction as two-decimal amounts with currency
     * sign, and stores the order amount in shouldPayMoney before showing it in both payable
     * fields. A null argument replaces both payable fields with a "fetch again" message.
     */
    private void initAllPrice(PaymentInfo paymentInfo) {
        if (paymentInfo == null) {
            productOrderPriceTV.setText("请重新获取金额");
            paymentBottomPriceTV.setText("请重新获取金额");
        } else {
            // 产品总金额
            allProductPriceTV.setText("￥" + MoneyUtils.get2StrWithDouble(paymentInfo.getProductTotal()) + "元");
            // 产品优惠金额
            paymentfavorablePriceTV.setText("-￥" + MoneyUtils.get2StrWithDouble(paymentInfo.getDiscountAmount()) + "元");
            // 优惠券
            payment_coupon_text.setText("-￥" + MoneyUtils.get2StrWithDouble(paymentInfo.getCouponAmount()) + "元");
            // 应付金额
            shouldPayMoney = paymentInfo.getOrderAmount();
            productOrderPriceTV.setText("￥" + MoneyUtils.get2StrWithDouble(shouldPayMoney) + "元");
            paymentBottomPriceTV.setText("￥" + MoneyUtils.get2StrWithDouble(shouldPayMoney) + "元");
        }
    }

    @Override
    protected void initView() {
        payment_goSubmit_TV = (TextView) findViewById(R.id.payment_goSubmit_TV);

        paymentAddress = (TextView) findViewById(R.id.payment_address_text);
        paymentName = (TextView) findViewById(R.id.payment_username_text);
        paymentPhone = (TextView) findViewById(R.id.payment_phone_text);
        productLV = (ListView) findViewById(R.id.productLv);
        allProductPriceTV = (TextView) findViewById(R.id.payment_productprice_text);
        productOrderPriceTV = (TextView) findViewById(R.id.payment_order_bottom_money_text);
        paymentBottomPriceTV = (TextView) findViewById(R.id.payment_invoiceHintValue_text);
        payment_coupon_text = (TextView) findViewById(R.id.payment_coupon_text);
        paymentfavorablePriceTV = (TextView) findViewById(R.id.payment_favorableProduct_text);
        lookProductIV = (ImageView) findViewById(R.id.payment_lookProduct_IV);
        lookGiftProductIV = (ImageView) findViewById(R.id.payment_lookGiftProduct_IV);
        paymentLookProductCouponIV = (ImageView) findViewById(R.id.payment_lookProduct_coupon_IV);
        paymentPayTypeRelUseCoupon = (LinearLayout) findViewById(R.id.payment_payType_rel_useCoupon);
        payment_address_rel = (RelativeLayout) findViewById(R.id.payment_address_rel);
        payment_lookProductList_rel = (RelativeLayout) findViewById(R.id.payment_lookProductList_rel);
        payment_payType_rl = (RelativeLayout) findViewById(R.id.payment_payType_rl);
        couPonListview = (ListView) findViewById(R.id.payment_payHint_coupon_listview);
        giftproductLv = (ListView) findViewById(R.id.giftproductLv);
        checkUseCouponTV = (TextView) findViewById(R.id.checkUseCouponTV);
        payment_Gift_rel = (RelativeLayout) findViewById(R.id.payment_Gift_rel);
        giftproductBottom_TV = (TextView) findViewById(R.id.giftproductBottom_TV);
        couponBottom_TV = (TextView) findViewById(R.id.couponBottom_TV);
        checkCouponET = (EditText) findViewById(R.id.checkCoupon_ET);
        head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);

        payment_coupon_count_choose = (TextView) findViewById(R.id.payment_coupon_count_choose);
        initSetListener();
        MyApplication.addActivity(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    /**
     * 获取地址列表
     */
    private void getServiceAddressList() {
        MyHttpTask<Integer> myHttpTask = new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(PaymentCenterActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {

                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                return engine.getServiceAddressList(GloableParams.USERID, 1, 50);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if (result != null) {
                    addressList = (List<AddressInfo>) result;
                    if (addressList.size() != 0) {
                        for (int i = 0; i < addressList.size(); i++) {
                            if (addressList.get(i).isHasDefault()) {
                                addressInfo = addressList.get(i);
                            }
                        }
                        if (addressList.size() == 1) {
                            addressInfo = addressList.get(0);
                        }
                        if (addressInfo != null) {
                            paymentAddress.setText(addressInfo.getAddressArea() + " " + addressInfo.getAreaDetail());
                            paymentName.setText(addressInfo.getName() + "");
                            paymentPhone.setText(addressInfo.getPhone() + "");
                        }
                    }
                }
            }
        };
        myHttpTask.executeProxy(0);
    }

    /**
     * The global flag is true only while this screen is in the foreground; onPause clears it.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        GloableParams.isShopCarPayment=true;
    }


    @Override
    public void onPause()
    {
        GloableParams.isShopCarPayment=false;
        super.onPause();
    }
    /**
     * 提交订单
     */
    public void goSubmit(View view) {
        if (productJsobList == null || productJsobList.size() == 0) {
            PromptManager.showMyToast(PaymentCenterActivity.this, "数据错误，请退出重进");
            return;
        }
        if (addressInfo == null) {
            PromptManager.showMyToast(PaymentCenterActivity.this, "请选择地址,再提交");
            return;
        } else {
            regionId = addressInfo.getRegionId();
            if (regionId == 0) {
                PromptManager.showMyToast(PaymentCenterActivity.this, "请重新选择地址,再提交");
                return;
            }
        }
        CheckMyCouPonStr = checkCouponET.getText().toString().trim();
        if (StringUtils.isNotBlank(CheckMyCouPonStr)) {
            if (StringUtils.equals(oldCheckMyCouPonStr, CheckMyCouPonStr)) {
                updateSubmitOrder();
            } else {
                GloableParams.SETDEFAULTADDRESS = true;
                checkCoupon(null);
            }
        } else {// 未输入优惠码
            updateSubmitOrder();

        }
    }

    /**
     * Rereads both default ids from sp. When either is 0, the defaults are fetched with
     * submit=true, and the confirm dialog opens once they are stored. Otherwise the dialog opens
     * at once.
     */
    private void updateSubmitOrder() {
        defaultShipId = sp.getInt("defaultShipId", 0);
        defaultPayId = sp.getInt("defaultPayId", 0);
        if (defaultShipId == 0 || defaultPayId == 0) {
            getServiceDafault(true);
        } else if (defaultShipId != 0 && defaultPayId != 0) {
            showShopcarDialog();
        } else {
            PromptManager.showMyToast(PaymentCenterActivity.this, "支付方式或收货方式不正确,请联系管理员");
        }

    }

    /**
     * 提交订单
     */
    private void showShopcarDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentCenterActivity.this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.setTitle("提交订单").setMessage("您确定要提交订单吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getServiceSubmitOrder();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * 获取默认方式
     */
    private void getServiceDafault(final boolean submit) {
        MyHttpTask<Integer> myHttpTask = new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {

                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.getServiceDefault(GloableParams.USERID);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (result != null) {
                    DefaultParas defaultParas = (DefaultParas) result;
                    if (defaultParas != null) {
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("defaultShipId", defaultParas.getDefaultShipId());
                        editor.putInt("defaultPayId", defaultParas.getDefaultPayId());
                        editor.commit();
                        defaultShipId = sp.getInt("defaultShipId", 0);
                        defaultPayId = sp.getInt("defaultPayId", 0);

                        if (defaultShipId == 0 || defaultPayId == 0) {
                            PromptManager.showMyToast(PaymentCenterActivity.this, "支付方式或收货方式不正确,请联系管理员");
                        } else if (submit) {
                            showShopcarDialog();
                        } else {
                            getServiceAllAmount();
                        }
                    }
                } else {
                    PromptManager.showMyToast(PaymentCenterActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }
        };
        myHttpTask.executeProxy(0);
    }

    /**
     * 提交订单
     */
    private void getServiceSubmitOrder() {
        MyHttpTask<Integer> myHttpTask = new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(PaymentCenterActivity.this);
                payment_goSubmit_TV.setBackgroundResource(R.drawable.product_detail_shop_noselected);
                payment_goSubmit_TV.setText("正在提交中...");
                payment_goSubmit_TV.setClickable(false);
                super.onPreExecute();

            }

            @Override
            protected Object doInBackground(Integer... params) {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                String currentUseCouponStr = "";
                for (int i = 0; currentUseCouponInfo != null && i < currentUseCouponInfo.size(); i++) {
                    if (currentUseCouponInfo.get(i).isCheck()) {
                        currentUseCouponStr += "," + currentUseCouponInfo.get(i).getCouponCode();
                    }
                }
                if (currentUseCouponStr.startsWith(",")) {
                    currentUseCouponStr = currentUseCouponStr.substring(1);
                }
                // addressInfo and regionId were checked by goSubmit before the confirm dialog; the
                // literal 0 and "" fill two engine parameters this screen never sets.
                return engine.getServiceSubmitOrder(GloableParams.USERID, addressInfo.getId(), regionId, defaultShipId, defaultPayId, 0, productJsobList, "", currentUseCouponStr, favorableProduct != null ? favorableProduct.getCountDownId() : 0,
                        favorableProduct != null ? favorableProduct.getGroupBuyid() : 0, GloableParams.SUPPLIERID,IMEI,DensityUtil.getPhoneModel(),DensityUtil.getDeviceID(),productGiftList);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                payment_goSubmit_TV.setBackgroundResource(R.anim.button_long);
                payment_goSubmit_TV.setText("提交订单");
                payment_goSubmit_TV.setClickable(true);
                PromptManager.closeProgressDialog();
                if (result != null) {
                    OrderInfo orderInfo = (OrderInfo) result;
                    if (orderInfo == null) {
                        showSubmitOrderDialog(getResources().getString(R.string.submit_order_goods_fail));
                    } else if (orderInfo.getErrMsg() != null) {
                        // A "supplierId" error means the cart belongs to another supplier. The
                        // local Product table is dropped, the returned id is stored as the new
                        // supplier in sp and in GloableParams, and RESETMAIN is raised before the
                        // failure dialog.
                        if ("supplierId".equals(orderInfo.getErrMsg())) {
                            DbUtils db = DbUtils.create(PaymentCenterActivity.this);
                            try {
                                db.dropTable(Product.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            SharedPreferences.Editor edit = sp.edit();
                            edit.putInt("supplierId", orderInfo.getReturnid());
                            edit.commit();
                            GloableParams.SUPPLIERID = orderInfo.getReturnid();
                            GloableParams.RESETMAIN = true;
                            showSubmitOrderDialog(getResources().getString(R.string.submit_order_goods_fail));
                        } else if ("NOSTOCK".equals(orderInfo.getErrMsg())) {
                            showSubmitOrderDialog(getResources().getString(R.string.submit_order_goods_fail));
                        } else if ("NOLIMIT".equals(orderInfo.getErrMsg())) {
                            showSubmitOrderDialog(getResources().getString(R.string.submit_order_goods_fail));
                        } else if ("NOSHOPPINGCARTINFO".equals(orderInfo.getErrMsg())) {
                            showSubmitOrderDialog(getResources().getString(R.string.submit_order_goods_fail));
                        } else if ("PROSALEEXPIRED".equals(orderInfo.getErrMsg())) {
                            showSubmitOrderDialog(getResources().getString(R.string.submit_order_goods_fail));
                        } else if ("NOSHIPPINGTYPE".equals(orderInfo.getErrMsg())) {
                            showSubmitOrderDialog(getResources().getString(R.string.submit_order_goods_fail));
                        } else {
                            showSubmitOrderDialog(orderInfo.getFailedMessage());
                        }
                    } else {

                        // The statistics event, carrying the displayed payable amount, is reported
                        // only when the configured interface address contains one particular host.
                        if(MyApplication.getMyApplication().getInterfaceAddress().contains("http://api.shop.example")){
                            StatService.onEvent(PaymentCenterActivity.this, "queryProduct", productOrderPriceTV.getText()+" ", 1);
                        }
                        GloableParams.SUBMITOK=true;
                        Intent intentS = new Intent(PaymentCenterActivity.this, OrderSubmitOkActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderInfo", orderInfo);
                        intentS.putExtras(bundle);

                        // The success page is opened for result, so its return reaches
                        // onActivityResult with GO_SUBMIT_SUCCESSFUL; the user's cart rows are
                        // then deleted on the main thread.
                        goSubmitSuccessfulPage(intentS);
                        DbUtils db = DbUtils.create(PaymentCenterActivity.this);
                        try {
                            List<Product> productlist = db.findAll(Selector.from(Product.class).where("userId", "=", GloableParams.USERID));
                            db.deleteAll(productlist);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    PromptManager.showMyToast(PaymentCenterActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }
        };
        myHttpTask.executeProxy(0);
    }

    /**
     * Shows a submission message whose confirm button finishes this activity, so each failed
     * submission that reaches this dialog ends the checkout once the user confirms.
     */
    private void showSubmitOrderDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PaymentCenterActivity.this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.setMessage(msg);
        builder.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * 方法描述：跳到订单提交完毕页面
     *
     * @param intent 跳转意图
     */
    private final void goSubmitSuccessfulPage(Intent intent) {
        startActivityForResult(intent, GO_SUBMIT_SUCCESSFUL);
    }

    /**
     * 收货地址
     */
    public void paymentAddress(View view) {
        Intent intent = new Intent();
        intent.setClass(PaymentCenterActivity.this, AddressManageActivity.class);
        startActivityForResult(intent, 100);
        overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info("返回后的打印==222222==" + "requestCode=" + requestCode + "..." + "resultCode=" + resultCode);

        // 选择地址后返回
        if (20 == resultCode) {
            addressInfo = (AddressInfo) data.getSerializableExtra("addressInfo");
            LogUtil.info("addressInfo   返回后===" + addressInfo);
            if (addressInfo != null) {
                paymentName.setText(addressInfo.getName());
                paymentAddress.setText(addressInfo.getAddressArea() + " " + addressInfo.getAreaDetail());
                paymentPhone.setText(addressInfo.getPhone());
            }
        }
        // 提交订单后返回首页
        if (GO_SUBMIT_SUCCESSFUL == requestCode) {
            setResult(GO_SUBMIT_SUCCESSFUL);
            finish();
        }
        // 登录后返回
        if (requestCode == GO_TO_LOGIN) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads addresses when another screen, or goSubmit, has raised the shared flag, then clears
     * it so the reload happens once.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (GloableParams.SETDEFAULTADDRESS) {
            getServiceAddressList();
            GloableParams.SETDEFAULTADDRESS = false;
        }
    }

    /**
     * 检查优惠码
     */
    public void checkCoupon(View view) {
        CheckMyCouPonStr = checkCouponET.getText().toString().trim();
        oldCheckMyCouPonStr = CheckMyCouPonStr;
        if (StringUtils.isBlank(CheckMyCouPonStr)) {
            PromptManager.showMyToast(PaymentCenterActivity.this, "优惠码不能为空");
        } else if (CheckMyCouPonStr.length() < 6) {
            PromptManager.showMyToast(PaymentCenterActivity.this, "请输入正确的优惠码");
        } else {

            MyHttpTask<Integer> myHttpTask = new MyHttpTask<Integer>() {
                @Override
                protected void onPreExecute() {
                    PromptManager.showCommonProgressDialog(PaymentCenterActivity.this);
                    super.onPreExecute();
                }

                @Override
                protected Object doInBackground(Integer... params) {
                    CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                    return engine.CheckMyCouPon(GloableParams.USERID, CheckMyCouPonStr, productJsobList);
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    PromptManager.closeProgressDialog();
                    if (result != null) {

                        CouponInfo checkCouponInfo = (CouponInfo) result;
                        if (checkCouponInfo.getClassName().contains("该优惠码可正常使用")) {

                            allCouponMoney = checkCouponInfo.getCouponPrice();
                            // Keeps the payable amount at the stored minimum: with shouldPayMoney
                            // 20 and a 30 coupon, 20 − 30 ≤ 0, so allCouponMoney becomes 20 − 0.01
                            // = 19.99 (0.01 when "minOrderAmount" is not stored).
                            if (shouldPayMoney - allCouponMoney <= 0) {
                                float shouldPayAllMoney = sp.getFloat("minOrderAmount", 0.01f);
                                allCouponMoney = shouldPayMoney - shouldPayAllMoney;
                            }
                            currentUseCouponInfo = new ArrayList<CouponInfo>();
                            checkCouponInfo.setCheck(true);
                            currentUseCouponInfo.add(checkCouponInfo);
                            getServiceAllAmount();
                            if (!isFavorable) {
                                getServiceGifInfo(allCouponMoney);
                            }
                            initbutton();
                            if (GloableParams.SETDEFAULTADDRESS) {
                                GloableParams.SETDEFAULTADDRESS = false;
                                PromptManager.showMyToast(PaymentCenterActivity.this, "" + checkCouponInfo.getClassName());
                                updateSubmitOrder();
                            } else {
                                PromptManager.showMyToast(PaymentCenterActivity.this, "" + checkCouponInfo.getClassName());
                            }

                        } else {
                            // A rejected code clears the applied coupons. The recalculation over
                            // the empty list sets the deduction to 0, requests totals again and
                            // empties the code box.
                            currentUseCouponInfo = new ArrayList<CouponInfo>();
                            userMoreCouponInitMoney(currentUseCouponInfo);
                            initbutton();
                            if (GloableParams.SETDEFAULTADDRESS) {
                                GloableParams.SETDEFAULTADDRESS = false;
                                showUndoneDialog(checkCouponInfo.getClassName() + "");
                            } else {
                                PromptManager.showMyToast(PaymentCenterActivity.this, "" + checkCouponInfo.getClassName());
                            }
                        }

                    } else {
                        PromptManager.showMyToast(PaymentCenterActivity.this, "网络连接繁忙,请稍后再试！！！");
                    }
                }
            };
            myHttpTask.executeProxy(0);
        }
    }

    /**
     * Non-cancelable notice for a rejected code during submission; its only button continues the
     * submission without that code.
     */
    protected void showUndoneDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.setMessage(message).setNegativeButton("知道了", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateSubmitOrder();
            }
        }).create().show();
    }

    /**
     * Unchecks every listed coupon and redraws the list. Totals are not recomputed here, so
     * callers request them themselves.
     */
    public void initbutton() {
        for (int i = 0; couponInfos != null && i < couponInfos.size(); i++) {
            couponInfos.get(i).setCheck(false);
        }

        if (payHintCouponAdapter != null) {
            payHintCouponAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 使用优惠券
     */
    public void useCoupon(View view) {
        isShowCoupon = !isShowCoupon;
        if (isShowCoupon) {
            paymentLookProductCouponIV.setBackgroundResource(R.drawable.arrow);
            couponBottom_TV.setVisibility(View.VISIBLE);
            if (couponInfos != null) {
                if (payHintCouponAdapter == null) {
                    payHintCouponAdapter = new PaymentPayHintCouponAdapter(couponInfos);
                    couPonListview.setAdapter(payHintCouponAdapter);
                }
                couPonListview.setVisibility(View.VISIBLE);

            }
        } else {
            couPonListview.setVisibility(View.GONE);
            paymentLookProductCouponIV.setBackgroundResource(R.drawable.arrow_right);
            double tempMoney = 0;
            if (couponInfos != null) {
                for (int i = 0; i < couponInfos.size(); i++) {
                    if (couponInfos.get(i).isCheck()) {
                        tempMoney = tempMoney + couponInfos.get(i).getCouponPrice();
                    }
                }
                if (tempMoney > 0) {
                    payment_coupon_count_choose.setText(tempMoney + "元");
                } else {
                    payment_coupon_count_choose.setText("未选择");
                }
            }

        }

    }

    /**
     * 产品详细列表
     *
     * @param view
     */
    public void lookProductList(View view) {
        isShowProduct = !isShowProduct;
        if (isShowProduct) {
            productLV.setAdapter(new ProductLVAdapter(currentProductList));
            lookProductIV.setBackgroundResource(R.drawable.arrow);
            productLV.setVisibility(View.VISIBLE);
        } else {
            productLV.setVisibility(View.GONE);
            lookProductIV.setBackgroundResource(R.drawable.arrow_right);
        }
    }

    /**
     * 赠送产品详细列表
     *
     * @param view
     */
    public void lookGiftProductList(View view) {
        isShowGiftProduct = !isShowGiftProduct;
        if (isShowGiftProduct) {
            giftAdapter = new ProductLVAdapter(currentGiftProductList);
            giftproductLv.setAdapter(giftAdapter);
            lookGiftProductIV.setBackgroundResource(R.drawable.arrow);
            giftproductLv.setVisibility(View.VISIBLE);
            giftproductBottom_TV.setVisibility(View.VISIBLE);

        } else {
            giftproductLv.setVisibility(View.GONE);
            lookGiftProductIV.setBackgroundResource(R.drawable.arrow_right);
        }

    }

    DisplayImageOptions options;

    /**
     * Image options for product rows: reset before loading, an error image for empty or failed
     * URIs, memory and disk caching, exact stretched scaling, RGB_565 bitmaps and a 1 ms fade. It
     * runs again in each ProductLVAdapter constructor.
     */
    private void initImageLoader() {
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ic_error).showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(1)).build();
    }

    /**
     * View references of one coupon row; the checkbox's tag carries the CouponInfo bound to that
     * row.
     */
    public class Holder {
        public TextView limitPrice;
        public TextView couponPrice;
        public TextView endDate;
        public TextView textTitle;

        public CheckBox checkBox;
    }

    /**
     * Renders the usable coupons with a checkbox each and applies the selection rules on row taps.
     * A checked coupon is unchecked and the totals recalculated. With nothing checked yet, the
     * tapped coupon is checked locally. Once one is checked, the server decides whether another
     * may be added.
     */
    public class PaymentPayHintCouponAdapter extends BaseAdapter {
        private SimpleDateFormat df;
        private List<CouponInfo> couponInfos;

        public PaymentPayHintCouponAdapter(List<CouponInfo> couponInfos) {
            this.couponInfos = couponInfos;
            df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        }

        @Override
        public int getCount() {
            return couponInfos == null ? 0 : couponInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return couponInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = View.inflate(PaymentCenterActivity.this, R.layout.payment_list_coupon_item, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.payment_coupon_item_radio);
                holder.textTitle = (TextView) convertView.findViewById(R.id.payment_coupon_item_text_title);
                holder.couponPrice = (TextView) convertView.findViewById(R.id.payment_coupon_item_couponPrice);
                holder.limitPrice = (TextView) convertView.findViewById(R.id.payment_coupon_limitPrice);
                holder.endDate = (TextView) convertView.findViewById(R.id.payment_coupon_endDate);
                convertView.setTag(holder);
                // The listener is attached only when a row is inflated, so it reads the coupon
                // from the checkbox tag rather than from position; that keeps recycled rows acting
                // on the coupon they currently show.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("logTest", "显示积分卷 onClick");
                        Holder myHolder = (Holder) v.getTag();
                        CouponInfo couponInfo = (CouponInfo) myHolder.checkBox.getTag();
                        // Number of coupons already checked, counted before the tapped one
                        // changes; 0 means the tap may check it without asking the server.
                        int tempNum = 0;
                        for (int i = 0; i < couponInfos.size(); i++) {
                            if (couponInfos.get(i).isCheck())
                                tempNum++;
                        }
                        if (couponInfo.isCheck()) {
                            couponInfo.setCheck(false);
                            myHolder.checkBox.setChecked(false);
                            userMoreCouponInitMoney(couponInfos);
                        } else {
                            if (tempNum == 0) {
                                couponInfo.setCheck(true);
                                myHolder.checkBox.setChecked(true);
                                userMoreCouponInitMoney(couponInfos);
                            } else {
                                // 已选过优惠券时，由服务端校验能否叠加使用
                                getServiceUserMoreCoupon(couponInfos, couponInfo);
                            }

                        }

                    }
                });
            } else {
                holder = (Holder) convertView.getTag();
            }
            // The coupon and its check state are set on every bind, because recycled rows keep
            // those of the coupon they last showed.
            holder.checkBox.setTag(couponInfos.get(position));
            if (couponInfos.get(position).isCheck()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            CouponInfo couponInfo = couponInfos.get(position);
            holder.textTitle.setText(couponInfo.getCouponName() + "");
            holder.couponPrice.setText("金        额：" + String.format("%.2f", couponInfo.getCouponPrice()));
            holder.limitPrice.setText("最低消费：" + String.format("%.2f", couponInfo.getLimitPrice()));
            // Amounts are shown with two decimals; the fixed far-future end date is shown as a
            // no-expiry label instead of the date.
            holder.endDate.setText("截止时间：" + couponInfo.getEndDate().replace("9999-12-31", " 无限期"));
            return convertView;
        }

    }

    /**
     * Fades each image in only the first time its URI finishes loading. The static synchronized
     * list is shared by all adapters and lives as long as the process, so later loads of the same
     * URI appear without animation.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {


        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
     * View references for one product or gift row of ProductLVAdapter.
     */
    static class ViewHolder {
        ImageView productImg;
        TextView productTitleTV;
        TextView productNumTV;
        TextView standardTV;// 规格属性
        TextView productDiscount;// 优惠条件的名字
        TextView productPriceTV;
        TextView paymentprodPriceTV;
    }


    /**
     * 商品的适配器
     */
    @SuppressWarnings({"deprecation"})
    private class ProductLVAdapter extends BaseAdapter {

        // Shared scratch buffer for specification text, emptied before each use inside getView.
        StringBuilder standSB = new StringBuilder();
        ArrayList<Product> currentProductList;

        public ProductLVAdapter(ArrayList<Product> currentProductList) {
            initImageLoader();
            this.currentProductList = currentProductList;
        }

        @Override
        public int getCount() {
            return currentProductList == null ? 0 : currentProductList.size();
        }

        // Returns the position itself rather than the Product; shown callers do not read it.
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder viewHolder;

            if (view == null) {
                viewHolder = new ViewHolder();
                view = View.inflate(PaymentCenterActivity.this, R.layout.payment_list_item, null);
                viewHolder.productImg = (ImageView) view.findViewById(R.id.item_productImage_IV);
                viewHolder.productTitleTV = (TextView) view.findViewById(R.id.payment_item_prodName_text);
                viewHolder.productPriceTV = (TextView) view.findViewById(R.id.payment_item_prodPrice_text);
                viewHolder.productNumTV = (TextView) view.findViewById(R.id.productNumValue);
                viewHolder.standardTV = (TextView) view.findViewById(R.id.item_prodstanard_text);
                viewHolder.productDiscount = (TextView) view.findViewById(R.id.item_prodDiscount_text);
                viewHolder.paymentprodPriceTV = (TextView) view.findViewById(R.id.payment_item_prodPrice_TV);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.productTitleTV.setText(currentProductList.get(position).getName());

            viewHolder.productNumTV.setText(currentProductList.get(position).getNumber() + "");
            if (currentProductList.get(position).getPrice() > 0) {
                int tempPrice = currentProductList.get(position).getPrice();
                // Integer face value shown with two decimals, e.g. 50 becomes 50.00 and is shown
                // as "￥50.00".
                float floatVal = new BigDecimal(tempPrice).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                viewHolder.productPriceTV.setText("￥" + String.format("%.2f", floatVal));
                viewHolder.paymentprodPriceTV.setText("面值:");
            } else {
                String tempPrice = currentProductList.get(position).getSaleprice();
                // Only the sale price "0" is padded to "0.00"; other price strings are shown as
                // given.
                if("0".equals(tempPrice)){
                    tempPrice = tempPrice+".00";
                }
                viewHolder.productPriceTV.setText("￥" + tempPrice);
                viewHolder.paymentprodPriceTV.setText("价格:");
            }

            // A quantity of 0 or less turns the name and quantity red; the black branch resets
            // recycled rows.
            if (currentProductList.get(position).getNumber() <= 0) {
                viewHolder.productNumTV.setTextColor(Color.RED);
                viewHolder.productTitleTV.setTextColor(Color.RED);
            } else {
                viewHolder.productNumTV.setTextColor(Color.BLACK);
                viewHolder.productTitleTV.setTextColor(Color.BLACK);
            }
            // The discount label appears only for product type 1 with at least one rule, using the
            // first rule's name. Names longer than 8 characters keep their first 7 and gain "...",
            // so a 10-character name shows 7 characters plus the dots.
            if (currentProductList.get(position).getProducttype() == 1 && currentProductList.get(position).getDiscountRule() != null && currentProductList.get(position).getDiscountRule().size() > 0) {

                viewHolder.productDiscount.setVisibility(View.VISIBLE);
                String disName = currentProductList.get(position).getDiscountRule().get(0).getSaleName() + "";
                if (disName != null && disName.length() > 8) {
                    disName = disName.substring(0, 7) + "...";
                }
                viewHolder.productDiscount.setText(disName + "");

            } else {
                viewHolder.productDiscount.setVisibility(View.GONE);

            }

            if (currentProductList.get(position).getPrice() > 0) {
                viewHolder.standardTV.setText(currentProductList.get(position).getLimitStr() + "");
                viewHolder.productImg.setImageResource(R.drawable.couple_default);
            } else {
                viewHolder.standardTV.setVisibility(View.VISIBLE);
                String tempStand = currentProductList.get(position).getNativeStand();
                if (tempStand != null) {
                    viewHolder.standardTV.setText(tempStand + "");

                } else if (currentProductList.get(position).getStandard() != null && currentProductList.get(position).getStandard().size() > 0) {
                    // Builds one "key:  value" line per entry of the first specification map, with
                    // null or "null" shown as a no-value word, and drops the final newline. For
                    // example color=red and size=null give "color:  red\nsize:  无".
                    Map<String, String> map = currentProductList.get(position).getStandard().get(0);
                    standSB.delete(0, standSB.length());
                    for (Map.Entry<String, String> me : map.entrySet()) {
                        String tempValue = me.getValue();
                        if (tempValue == null || "null".equals(tempValue))
                            tempValue = "无";
                        standSB.append(me.getKey() + ":  " + tempValue + "\n");
                    }
                    viewHolder.standardTV.setText(standSB.substring(0, standSB.length() - 1) + "");
                } else {
                    viewHolder.standardTV.setText("规格:无");
                }
                // Picture paths without "http" get the server domain prepended, and the "{0}"
                // placeholder becomes the "T175X228_" size prefix before loading.
                String tempImgUrl = currentProductList.get(position).getPic() + "";

                if (!tempImgUrl.contains("http")) {
                    tempImgUrl = MyApplication.getMyApplication().getServerDoMain() + tempImgUrl;
                    tempImgUrl = tempImgUrl.replace("{0}", "T175X228_");
                }

                imageLoader.displayImage(tempImgUrl, viewHolder.productImg, options, animateFirstListener);
            }
            return view;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.head_gobackTV:
                finish();
                break;

            // 收货地址
            case R.id.payment_address_rel:
                paymentAddress(null);
                break;
            // 商品信息
            case R.id.payment_lookProductList_rel:
                lookProductList(null);
                break;

            // 赠品信息
            case R.id.payment_Gift_rel:
                lookGiftProductList(null);
                break;
            // 使用优惠券
            case R.id.payment_payType_rl:
                useCoupon(null);
                break;
            // 检查优惠券
            case R.id.checkUseCouponTV:
                checkCoupon(null);
                break;
            // 提交订单
            case R.id.payment_goSubmit_TV:
                goSubmit(null);
                break;
            default:
                break;
        }

    }

    /**
     * Registers this activity as click listener on every interactive area bound in initView;
     * called once from initView.
     */
    protected void initSetListener() {
        payment_address_rel.setOnClickListener(this);
        payment_lookProductList_rel.setOnClickListener(this);
        checkUseCouponTV.setOnClickListener(this);
        payment_goSubmit_TV.setOnClickListener(this);
        paymentPayTypeRelUseCoupon.setOnClickListener(this);
        payment_Gift_rel.setOnClickListener(this);
        head_gobackTV.setOnClickListener(this);
        payment_payType_rl.setOnClickListener(this);

    }

    /**
     * Total coupon deduction after clamping against shouldPayMoney; it is sent to the gift lookup
     * and recomputed by checkCoupon and userMoreCouponInitMoney.
     */
    float allCouponMoney=0.0f;

    /**
     * Asks the server whether selCouponInfo may be added to the coupons already checked. Checked
     * codes are joined with a comma before each, so A and B give ",A,B". Only on success is the
     * tapped coupon checked in couponInfos and the totals recalculated. The server's message is
     * shown in either case.
     */
    private void getServiceUserMoreCoupon(final List<CouponInfo> couponInfoList, final CouponInfo selCouponInfo) {
        MyHttpTask<Integer> myHttpTask = new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(PaymentCenterActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                String selectedCoupons = "";

                if (couponInfoList != null && couponInfoList.size() > 0) {
                    for (int i = 0; i < couponInfoList.size(); i++) {
                        if (couponInfoList.get(i).isCheck()) {
                            selectedCoupons += "," + couponInfoList.get(i).getCouponCode();
                        }
                    }
                }

                return engine.userMoreCoupon(GloableParams.USERID, GloableParams.SUPPLIERID, selectedCoupons, selCouponInfo.getCouponCode(), productJsobList, favorableProduct != null ? favorableProduct.getCountDownId() : 0, favorableProduct != null ? favorableProduct.getGroupBuyid() : 0);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();

                if (result != null) {
                    ErrorInfo errorInfo = (ErrorInfo) result;
                    if (errorInfo.isSuccess()) { // 可以使用优惠券
                        couponInfos.get(couponInfos.indexOf(selCouponInfo)).setCheck(true);
                        userMoreCouponInitMoney(couponInfos);
                        payHintCouponAdapter.notifyDataSetChanged();
                    }
                    PromptManager.showMyToast(PaymentCenterActivity.this, errorInfo.getMessage() + "");
                } else {
                    PromptManager.showMyToast(PaymentCenterActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }
        };
        myHttpTask.executeProxy(0);
    }

    /**
     * Sums the prices of checked coupons and clamps the sum so at least the stored minimum stays
     * payable. Example: shouldPayMoney 50 with coupons 30 and 25 gives 50 − 55 ≤ 0, so
     * allCouponMoney becomes 50 − 0.01 = 49.99. It then makes this list the applied one and
     * requests totals again. The typed code is cleared, so list coupons replace an entered one,
     * and gifts are requested again unless isFavorable.
     */
    protected void userMoreCouponInitMoney(List<CouponInfo> couponInfoList) {
        allCouponMoney = 0;
        for (int i = 0; i < couponInfoList.size(); i++) {
            if (couponInfoList.get(i).isCheck())
                allCouponMoney += couponInfoList.get(i).getCouponPrice();
        }
        float shouldPayAllMoney = shouldPayMoney - allCouponMoney;
        if (shouldPayAllMoney <= 0) {
            shouldPayAllMoney = sp.getFloat("minOrderAmount", 0.01f);
            allCouponMoney = shouldPayMoney - shouldPayAllMoney;
        }
        currentUseCouponInfo = couponInfoList;
        getServiceAllAmount();
        if (StringUtils.isNotBlank(checkCouponET.getText().toString())) {
            checkCouponET.setText("");
        }
        if (!isFavorable) {
            getServiceGifInfo(allCouponMoney);
        }
    }

}
