/*
 * Shopping cart screen that loads the user's cart from the server, shows it in a pull-to-refresh
 * list, and lets the user select rows, change quantities, delete items and go to checkout. Each
 * change goes through a background MyHttpTask that calls CategoryEngine or MyCentreEngine. Its
 * onPostExecute then either patches productlistOther and the adapter or reloads the whole cart
 * through getShoppingCart. After most successful changes, getServiceShopCartCount refetches the
 * totals into GloableParams.shopCartCount, which drives the price text, the check-all box, the
 * checkout label and a Type event posted on EventBus. Rows are addressed by their position in
 * productlistOther, the list shared by the adapter, the dialogs and the tasks.
 */
package com.ds365.order.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.PaymentInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.ShopCartCount;
import com.ds365.order.bean.Type;
import com.ds365.order.bean.UpdateShoppingInfo;
import com.ds365.order.engine.CategoryEngine;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.main_page.activity.MainTabBaseActivity;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.util.ToastUtil;
import com.ds365.order.view.PullToRefreshView;
import com.ds365.order.view.PullToRefreshView.OnFooterRefreshListener;
import com.ds365.order.view.PullToRefreshView.OnHeaderRefreshListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as both pull-to-refresh listener and the single click listener for the header and
 * bottom-bar views wired in initSetListener; onClick dispatches on view id.
 */
public class ShopCartActivity extends MainTabBaseActivity implements OnHeaderRefreshListener, OnFooterRefreshListener, OnClickListener
{
    /**
     * Cart rows in server order; the adapter, dialogs and tasks all index into it by position. It
     * is replaced wholesale on each successful getShoppingCart and stays null until a load
     * succeeds.
     */
    private ArrayList<Product> productlistOther; // 存储购物车中商品
    /**
     * Rebuilt from scratch on every goSubmit call from the rows whose selected flag is set.
     */
    private ArrayList<Product> productlistSelected; // 选中的商品
    PullToRefreshView mPullToRefreshView; // 下拉刷新
    private TextView shopcar_back_text, shopcar_total_text, headDeleteTV/* 头部删除编辑 */,
            shopcar_toPay_text, allProductPriceTV;/* 商品总价格 */
    private ImageButton shopcar_toBuy_text; // 购物车为空时去逛逛按钮
    private RelativeLayout shopcar_null, shopcarBottomRel;
    private CheckBox shopcar_checkall_text; // 全选
    private TextView shopcar_deleteSelected_text; // 删除
    /**
     * Ids of the selected rows, gathered when deleting only part of the cart and handed to
     * deleteShopDialog; set back to null once the delete request is started.
     */
    private ArrayList<Integer> productlistDelete; // 要删除的商品集合
    private ListView shopcar_product_list;
    private LinearLayout shopcarLayout;
    /**
     * Static slot returned by getInstanse, filled lazily there with a directly constructed
     * instance.
     */
    private static ShopCartActivity shopCartActivity = null; // 购物车单例
    /**
     * Single Timer for this screen; showEditNumDialog uses it to show the soft keyboard after a
     * short delay, and its tasks run on the Timer's own thread.
     */
    Timer timer = new Timer();

    /**
     * Returns the static instance, creating one with new on the first call; later calls return
     * that same object.
     */
    public static ShopCartActivity getInstanse()
    {
        if (shopCartActivity == null)
        {
            shopCartActivity = new ShopCartActivity();
        }
        return shopCartActivity;
    }

    /**
     * Display options for every cart thumbnail, built once in initCreate and passed to each
     * displayImage call in the adapter.
     */
    DisplayImageOptions options;

    /**
     * Builds the image options and clears GloableParams.CARTTO, the flag the login dialog sets to
     * true before opening the login screen.
     */
    @Override
    public void initCreate()
    {
        initImageLoader();
        GloableParams.CARTTO = false;
    }

    /**
     * setContentView runs before super.onCreate so the layout exists before anything the base
     * onCreate does, then the user id is normalised. The totals request here runs only when
     * NetUtil.checkNet returns false; the cart itself is loaded from onStart.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_shop_car);
        super.onCreate(savedInstanceState);
        getNativeId();
        boolean hasNet = NetUtil.checkNet(ShopCartActivity.this);
        if (!hasNet)
        {

            getServiceShopCartCount(); // 获取购物车中的商品数量之类信息

        }
    }

    /**
     * Reloads the whole cart on every start, so returning from the detail, login or payment
     * screens shows fresh server data; a successful load also refetches the totals.
     */
    public void onStart()
    {
        super.onStart();
        getShoppingCart(GloableParams.USERID);
    }

    /**
     * Any non-positive user id, including 0, is replaced with -100 before the requests that read
     * GloableParams.USERID run. For example 0 becomes -100, while 42 is left as is.
     */
    private void getNativeId()
    {
        if (GloableParams.USERID <= 0)
        {
            GloableParams.USERID = -100;
        }
    }

    /**
     * Thumbnails are reset before loading, use placeholder drawables for an empty URI or a failed
     * load, are cached in memory and on disk, stretched to the view size and decoded as RGB_565,
     * which takes 2 bytes per pixel instead of the 4 of ARGB_8888. The fade-in lasts 1 ms.
     */
    private void initImageLoader()
    {
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ic_empty1).showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1)).build();
    }

    /**
     * A fresh adapter is created on every successful reload instead of notifying the old one; it
     * reads productlistOther directly, so the list must be assigned before this is called.
     */
    private void initShoppingData()
    {
        productAdapter = new ProductAdapter();
        shopcar_product_list.setAdapter(productAdapter);
    }

    /**
     * 更新商品数量
     * 
     * @param itemId
     * @param count
     * @param position
     */
    private void updateShoppingCartItemCount(final int itemId, final int count, final int position)
    {
        // Sends the new quantity for one row, using the id read from productlistOther at position
        // when the task runs, so the list must still hold the same row at that index. The dialog
        // has already written the quantity into the Product before this starts.
        new MyHttpTask<Integer>()
        {
            @Override
            protected void onPreExecute()
            {
                PromptManager.showCommonProgressDialog(ShopCartActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params)
            {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.updateShoppingCartItemCount(productlistOther.get(position).getId(), count);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // The result is cast without a type check, so the engine must return an
                // UpdateShoppingInfo or null.
                UpdateShoppingInfo info = (UpdateShoppingInfo) result;
                // No result means the request failed. A stock of -999 from the server marks a
                // rejected change. The whole cart is reloaded so the rows show server state again,
                // and the server message is shown. Any other value only refreshes the totals.
                if (info == null)
                {
                    ToastUtil.showShortToast("网络连接繁忙,请稍后再试！！！");
                }
                else if (info.getStock() == -999)
                {
                    getShoppingCart(GloableParams.USERID);
                    ToastUtil.showShortToast(info.getMessage());

                }
                else
                {
                    getServiceShopCartCount();
                }
            }
        }.executeProxy(0);
    }

    /**
     * 单个选择商品
     * 
     * @param itemId
     * @param position
     *            position
     * @param isSelected
     *            是否选中的值
     */
    private void selectShoppingCartItem(final int itemId, final int position, final boolean isSelected)
    {
        // Sends only the row's id to the selection endpoint; the intended checked state is not
        // sent but applied locally after the server answers with the exact success string.
        new MyHttpTask<Integer>()
        {
            @Override
            protected void onPreExecute()
            {
                PromptManager.showCommonProgressDialog(ShopCartActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params)
            {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.selectedShoppingCartItem(itemId);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                // Success is recognised only by an exact match on the server's message text. On
                // success the local flag is set and only the totals are refetched; the row is not
                // redrawn because its checkbox already shows the tapped state. Any other message
                // reloads the cart so every checkbox returns to the server's state, and a null
                // result only shows the busy-network toast.
                if (null != result)
                {
                    if (((String) result).equals("同步成功！"))
                    {
                        Product p = productlistOther.get(position);
                        p.setSelected(isSelected);

                        productlistOther.set(position, p);
                        getServiceShopCartCount();

                    }
                    else
                    {
                        getShoppingCart(GloableParams.USERID);
                        ToastUtil.showShortToast("所选商品同步失败");
                    }
                }
                else
                {
                    ToastUtil.showShortToast("网络连接繁忙,请稍后再试！！！");
                }
                // The progress dialog is closed after every outcome, once the branch has run.
                PromptManager.closeProgressDialog();
            }

        }.executeProxy(0);
    }

    /**
     * 全部选取商品
     * 
     * @param isSelectedAll
     */
    private void selectAllShoppingCartItem(final boolean isSelectedAll)
    {
        // Sets the selected state of every row on the server to the check-all box's new value.
        new MyHttpTask<Integer>()
        {
            @Override
            protected void onPreExecute()
            {
                PromptManager.showCommonProgressDialog(ShopCartActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params)
            {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.selectedAllShoppingCartItem(isSelectedAll);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if (null != result)
                {
                    // On success the whole cart is reloaded rather than flipping each local flag,
                    // so rows and totals both come from the server. On a failure message or a null
                    // result the box keeps its tapped state; nothing here reverts it.
                    if (((String) result).equals("同步成功！"))
                    {
                        getShoppingCart(GloableParams.USERID);
                    }
                    else
                    {
                        ToastUtil.showShortToast("商品同步失败");
                    }
                }
                else
                {
                    ToastUtil.showShortToast("网络连接繁忙,请稍后再试！！！");
                }
            }
        }.executeProxy(0);
    }

    /**
     * 删除指定位置的商品
     * 
     * @param position
     */
    private void removeShoppingCartItem(final int position)
    {
        // Deletes one row for the current user, looking up its id by position when the task runs.
        new MyHttpTask<Integer>()
        {
            @Override
            protected Object doInBackground(Integer... params)
            {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.removeShoppingCartItem(GloableParams.USERID, productlistOther.get(position).getId());
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // Only the exact success text counts; any other answer, including null, leaves the
                // list untouched and shows nothing. On success the row is removed locally by
                // position rather than reloaded, and hideView switches to the empty layout if that
                // was the last row.
                if ((result != null) && ((String) result).equals("删除成功！"))
                {
                    getServiceShopCartCount();
                    productlistOther.remove(position);
                    productAdapter.notifyDataSetChanged();
                    hideView();
                }
            }
        }.executeProxy();
    }

    /**
     * 删除所有选中的购物车中的商品
     * 
     * @param productList
     *            商品Id集合
     */
    private void removeSelectedShoppingCartItem(final ArrayList<Integer> productList)
    {
        // Deletes the rows whose ids were collected in onClick, in one request.
        new MyHttpTask<Integer>()
        {
            @Override
            protected Object doInBackground(Integer... params)
            {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.removeShoppingCartItem(productList);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if ((result != null))
                {
                    if (((String) result).equals("删除成功！"))
                    {
                        getServiceShopCartCount();
                        // Walks backwards so removing index i does not shift the indices still to
                        // be visited. Rows are chosen by their local selected flag, the same flag
                        // the id list was built from, so the local removal matches what was sent.
                        for (int i = productlistOther.size() - 1; i >= 0; i--)
                        {
                            if (productlistOther.get(i).isSelected())
                            {
                                productlistOther.remove(i);
                            }
                        }
                        productAdapter.notifyDataSetChanged();
                        hideView();
                    }
                }
            }
        }.executeProxy();
    }

    /**
     * 删除全部购物车中的商品
     */
    private void removeAllShoppingCartItem()
    {
        // Empties the cart on the server without sending ids or a user id; deleteShopDialog
        // chooses this when every product is selected.
        new MyHttpTask<Integer>()
        {
            @Override
            protected Object doInBackground(Integer... params)
            {
                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.removeAllShoppingCartItem();
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if (result != null)
                {
                    if (((String) result).equals("清空成功！"))
                    {
                        // Clears locally instead of reloading, unchecks the check-all box, shows
                        // the empty layout and posts a Type carrying 0 on the EventBus.
                        productlistOther.clear();
                        productAdapter.notifyDataSetChanged();
                        shopcar_checkall_text.setChecked(false);
                        hideView();
                        EventBus.getDefault().post(new Type(0));
                    }
                    else
                    {
                        ToastUtil.showShortToast("清空失败！");
                    }
                }
                else
                {
                    ToastUtil.showShortToast("网络连接繁忙,请稍后再试！！！");
                }
            }
        }.executeProxy();
    }

    /**
     * Looks up every view the screen uses, registers this activity for both refresh callbacks,
     * turns off pull-up loading, attaches the click listeners and registers the activity with
     * MyApplication.
     */
    @Override
    protected void initView()
    {
        shopcar_back_text = (TextView) findViewById(R.id.shopcar_back_text);
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.shopCart_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        shopcar_deleteSelected_text = (TextView) findViewById(R.id.shopcar_deleteSelected_text);
        shopcar_total_text = (TextView) findViewById(R.id.shopcar_total_text);
        shopcar_checkall_text = (CheckBox) findViewById(R.id.shopcar_checkall_text);
        shopcar_product_list = (ListView) findViewById(R.id.shopcar_product_list);
        shopcar_null = (RelativeLayout) findViewById(R.id.shopcar_null);
        shopcar_toBuy_text = (ImageButton) findViewById(R.id.shopcar_toBuy_text);
        shopcarLayout = (LinearLayout) findViewById(R.id.shopcar_body_layout);
        allProductPriceTV = (TextView) findViewById(R.id.shopcar_allprice_text);
        headDeleteTV = (TextView) findViewById(R.id.shopcar_delete_text);
        shopcar_toPay_text = (TextView) findViewById(R.id.shopcar_toPay_text);
        shopcarBottomRel = (RelativeLayout) findViewById(R.id.shopcar_bottom_rel);
        initSetListener();
        MyApplication.addActivity(this);
    }

    /**
     * Nothing to load here; the cart is requested from onStart.
     */
    @Override
    protected void initData()
    {
    }

    /**
     * 获取商品数量
     */
    private void getServiceShopCartCount()
    {
        // Fetches the totals for the current user and stores them in GloableParams.shopCartCount,
        // where other code reads them. It does not touch productlistOther.
        new MyHttpTask<Integer>()
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params)
            {
                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                return engine.getServiceShopCartCount(GloableParams.USERID);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // A null result leaves the previous totals and labels in place.
                if (result != null)
                {
                    GloableParams.shopCartCount = ((ShopCartCount) result);
                    if (this != null)
                    {
                        try
                        {
                            // The three views are looked up again before use, and any exception
                            // while filling them is caught and ignored, so a failure here only
                            // leaves the labels as they were.
                            shopcar_toPay_text = (TextView) findViewById(R.id.shopcar_toPay_text);
                            allProductPriceTV = (TextView) findViewById(R.id.shopcar_allprice_text);
                            shopcar_checkall_text = (CheckBox) findViewById(R.id.shopcar_checkall_text);
                            if (GloableParams.shopCartCount != null)
                            {
                                allProductPriceTV.setText("￥" + GloableParams.shopCartCount.getAllADPrice() + "元");
                            }
                            else
                            {
                                allProductPriceTV.setText("￥ 0.00 元");
                            }
                            // The check-all box is derived from counts rather than from the rows:
                            // selected 3 of 3 products checks it and 2 of 3 unchecks it. Equal
                            // counts of 0 and 0 also check it.
                            if (GloableParams.shopCartCount.getSelectedCount() == GloableParams.shopCartCount.getAllProductCount())
                            {
                                shopcar_checkall_text.setChecked(true);
                            }
                            else
                            {
                                shopcar_checkall_text.setChecked(false);
                            }
                            // The checkout label and the posted Type both use getAllCount, and
                            // only while something is selected. For example, with getAllCount 7
                            // and one selected row, the label reads 结算(7). With no selection, 0 is
                            // posted and the label has no number.
                            if (GloableParams.shopCartCount.getSelectedCount() != 0)
                            {
                                // 设置EventBus发送购物车数量
                                EventBus.getDefault().post(
                                        new Type(GloableParams.shopCartCount.getAllCount()));
                                shopcar_toPay_text.setText("结算(" + GloableParams.shopCartCount.getAllCount() + ")");
                            }
                            else
                            {
                                // 清空EventBus中的购物车数量
                                EventBus.getDefault().post(new Type(0));
                                shopcar_toPay_text.setText("结算");
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                }
            }
        }.executeProxy();
    }

    /**
     * 得到服务器购物车数据
     * 
     * @param userId
     */
    private void getShoppingCart(final int userId)
    {
        // The request reads GloableParams.USERID and GloableParams.SUPPLIERID when it runs, so
        // both globals must be set before this is called.
        new MyHttpTask<Integer>()
        {
            @Override
            protected void onPreExecute()
            {
                PromptManager.showCommonProgressDialog(ShopCartActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params)
            {

                CategoryEngine engine = BeanFactory.getImpl(CategoryEngine.class);
                return engine.getShoppingCart(GloableParams.USERID,
                        GloableParams.SUPPLIERID);
            }

            @Override
            protected void onPostExecute(Object result)
            {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // On success the totals are refetched, the list is replaced with the PaymentInfo
                // array, the empty or filled layout is chosen and a new adapter is set. A null
                // result shows the empty-cart layout even if rows were on screen, and leaves
                // productlistOther as it was.
                if (result != null)
                {
                    getServiceShopCartCount();
                    productlistOther = (ArrayList<Product>) ((PaymentInfo) result).getArray();
                    hideView();
                    initShoppingData(); // 初始化数据，设置适配器
                }
                else
                {
                    shopcar_null.setVisibility(View.VISIBLE);
                    shopcarBottomRel.setVisibility(View.GONE);
                    shopcarLayout.setVisibility(View.GONE);
                    headDeleteTV.setVisibility(View.GONE);
                }
            }
        }.executeProxy(userId);
    }

    /**
     * 根据购物车中商品数量，控制显示页面
     */
    private void hideView()
    {
        // Chooses between the empty-cart layout and the list with its header edit button and
        // bottom bar; a null list counts as empty. All four visibilities are set together so the
        // two layouts never show at once.
        if ((productlistOther != null) && (productlistOther.size() > 0))
        {
            shopcarLayout.setVisibility(View.VISIBLE);
            headDeleteTV.setVisibility(View.VISIBLE);
            shopcarBottomRel.setVisibility(View.VISIBLE);
            shopcar_null.setVisibility(View.GONE);
        }
        else
        {
            shopcar_null.setVisibility(View.VISIBLE);
            shopcarLayout.setVisibility(View.GONE);
            headDeleteTV.setVisibility(View.GONE);
            shopcarBottomRel.setVisibility(View.GONE);
        }
    }

    /**
     * 输入商品数量
     * 
     * @param position
     *            商品在列表中的位置
     * @param tvNum
     *            数量框
     * @param subBT
     *            减少按钮
     * @param addBT
     *            添加按钮
     */
    protected void showEditNumDialog(final int position, final TextView tvNum,
            final Button subBT, final Button addBT)
    {
        // Builds a custom quantity dialog for the row at position. The dialog edits a working
        // value in its own views. The Product, the row's count text and the row's buttons change
        // only when OK is pressed with a positive number.
        AlertDialog.Builder builder = new AlertDialog.Builder(ShopCartActivity.this);
        View view = View.inflate(ShopCartActivity.this, R.layout.dialog_enter_number, null);
        final AlertDialog dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);
        final EditText productNumET = (EditText) view.findViewById(R.id.edit_productNum_ET);
        final TextView productPriceTV = (TextView) view.findViewById(R.id.edit_productNum_price_TV);
        final TextView productNum = (TextView) view.findViewById(R.id.edit_productNum_Number_TV);
        final Button subNumBT = (Button) view.findViewById(R.id.edit_productNum_subNum_BT);
        final Button aadNumBT = (Button) view.findViewById(R.id.edit_productNum_addNum_BT);
        // The Product object is captured once, so every check below uses the stock, limit and
        // count it had when the dialog opened.
        final Product selProduct = productlistOther.get(position);
        productPriceTV.setText("￥" + selProduct.getSaleprice());
        productNum.setText("x " + selProduct.getNumber());
        productNumET.setText(selProduct.getNumber() + "");
        productNumET.setSelection(productNumET.getText().length());
        // The minus button starts disabled when the count is 1 or less.
        if (selProduct.getNumber() <= 1)
        {
            subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
            subNumBT.setClickable(false);
        }
        productNumET.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Empty text is left alone so the user can clear the field and type a new number;
                // nothing is clamped until there is text again.
                String productNumStr = productNumET.getText().toString().trim();
                if (!"".equals(productNumStr))
                {
                    int num = 1;
                    try
                    {
                        // Parses s as it is; text that is not a plain integer, or that overflows
                        // int, leaves num at 1.
                        num = Integer.parseInt(s.toString());
                    }
                    catch (Exception e)
                    {
                    }
                    // Stock is checked before the purchase limit, so the stock message wins when
                    // both are exceeded. For example, with stock 10 and limit 5, typing 12 resets
                    // the field to 10 and typing 8 resets it to 5. The listener is removed around
                    // each setText because changing this EditText's text calls afterTextChanged
                    // again, which would recurse.
                    if (num > selProduct.getStockcount())
                    {
                        PromptManager.showMyToast(ShopCartActivity.this, "库存剩余 ("+selProduct.getStockcount()+") 件！");
                        productNumET.removeTextChangedListener(this);
                        productNumET.setText(selProduct.getStockcount() + "");
                        productNum.setText("x " + selProduct.getStockcount());
                        productNumET.addTextChangedListener(this);
                        aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
                        aadNumBT.setClickable(false);
                    }
                    else if(selProduct.getLimitQty()>0 && num > selProduct.getLimitQty())
                    {
                        PromptManager.showMyToast(ShopCartActivity.this, "商品单次限购数量为("+selProduct.getLimitQty()+")！");
                        productNumET.removeTextChangedListener(this);
                        productNumET.setText(selProduct.getLimitQty() + "");
                        productNum.setText("x " + selProduct.getLimitQty());
                        productNumET.addTextChangedListener(this);
                        aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
                        aadNumBT.setClickable(false);
                    }
                    else
                    {
                        // Even a valid value is written back, which normalises the text, for
                        // example 007 becomes 7. Plus is re-enabled here, but the 998 check below
                        // may disable it again.
                        productNumET.removeTextChangedListener(this);
                        productNumET.setText(num + "");
                        productNum.setText("x " + num);
                        productNumET.addTextChangedListener(this);
                        aadNumBT.setBackgroundResource(R.anim.button_add_number);
                        aadNumBT.setClickable(true);
                    }
                    // setText moves the cursor, so it is put back at the end of the rewritten
                    // number.
                    productNumET.setSelection(productNumET.getText().length());
                    if (num <= 1)
                    {
                        subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
                        subNumBT.setClickable(false);
                    }
                    else
                    {
                        subNumBT.setBackgroundResource(R.anim.button_sub_number);
                        subNumBT.setClickable(true);
                    }
                    // Once the value exceeds 998, for example at 999, plus is disabled. Typing a
                    // larger number is still only clamped by stock and the purchase limit.
                    if (num > 998)
                    {
                        aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
                        aadNumBT.setClickable(false);
                    }
                }
            }
        });
        subNumBT.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Unparseable text is treated as 1, so pressing minus then reaches 0 and only
                // shows the toast. From 2 the result is 1: the field shows 1 and minus is
                // disabled.
                String productNumStr = productNumET.getText().toString().trim();
                int num = 1;
                try
                {
                    num = Integer.parseInt(productNumStr);
                }
                catch (Exception e)
                {
                }
                if (--num <= 0)
                {
                    PromptManager.showMyToast(ShopCartActivity.this, "亲,数量不能再减少了～");
                }
                else
                {
                    if (num <= 1)
                    {
                        subNumBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
                        subNumBT.setClickable(false);
                    }
                    // This setText runs with the text watcher attached, so afterTextChanged
                    // re-validates the new value and sets the button states before the check
                    // below.
                    productNumET.setText(num + "");
                    productNum.setText("x " + num);
                    productNumET.setSelection(productNumET.getText().length());
                    // Plus is re-enabled only below stock; the text watcher that ran during
                    // setText above has already applied the purchase limit.
                    if (num < selProduct.getStockcount())
                    {
                        aadNumBT.setBackgroundResource(R.anim.button_add_number);
                        aadNumBT.setClickable(true);
                    }
                }
            }
        });
        aadNumBT.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                String productNumStr = productNumET.getText().toString().trim();
                int num = 1;
                try
                {
                    num = Integer.parseInt(productNumStr);
                }
                catch (Exception e)
                {
                }
                // The increment happens before the comparisons, so they test the would-be value.
                // With stock 3 and the field at 3, num becomes 4, the stock toast shows, plus is
                // disabled and the field keeps 3. A limit of 0 or less means no purchase limit.
                if (++num > selProduct.getStockcount())
                {
                    PromptManager.showMyToast(ShopCartActivity.this, "库存剩余 ("+selProduct.getStockcount()+") 件！");
                    aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
                    aadNumBT.setClickable(false);
                }
                else if(selProduct.getLimitQty()>0 && num > selProduct.getLimitQty())
                {
                    PromptManager.showMyToast(ShopCartActivity.this, "商品单次限购数量为("+selProduct.getLimitQty()+")！");
                    aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
                    aadNumBT.setClickable(false);
                }
                else
                {
                    // As with minus, this setText passes through the text watcher before the
                    // button checks below run.
                    productNumET.setText(num + "");
                    productNum.setText("x " + num);
                    productNumET.setSelection(productNumET.getText().length());
                    if (num > 1)
                    {
                        subNumBT.setBackgroundResource(R.anim.button_sub_number);
                        subNumBT.setClickable(true);
                    }
                    if (num < selProduct.getStockcount())
                    {
                        aadNumBT.setBackgroundResource(R.anim.button_add_number);
                        aadNumBT.setClickable(true);
                    }
                    if (num > 998)
                    {
                        aadNumBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
                        aadNumBT.setClickable(false);
                    }
                }
            }
        });
        // Cancel only dismisses; nothing typed is kept.
        view.findViewById(R.id.editproductNum_cancle_TV).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.edit_productNum_ok_TV).setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // Unparseable text counts as 1, so OK with such text saves 1; only an explicit 0
                // or a negative number is refused.
                int num = 1;
                try
                {
                    num = Integer.parseInt(productNumET.getText().toString().trim());
                }
                catch (Exception e)
                {
                }
                if (num <= 0)
                {
                    PromptManager.showMyToast(ShopCartActivity.this, "请填写大于0的数字");
                }
                else
                {
                    // The new count is written into the cached Product before the server answers.
                    // If the server rejects it, the update task reloads the cart, which replaces
                    // this Product.
                    selProduct.setNumber(num);
                    // The Product's user id follows the rule in getNativeId: a positive global id
                    // is copied, anything else becomes -100.
                    if (GloableParams.USERID > 0)
                    {
                        selProduct.setUserId(GloableParams.USERID);
                    }
                    else
                    {
                        selProduct.setUserId(-100);
                    }
                    // The row's count text and buttons are changed directly here, without
                    // notifyDataSetChanged; they are the views getView handed over when the dialog
                    // was opened.
                    tvNum.setText(num + "");
                    if (num > 1)
                    {
                        subBT.setBackgroundResource(R.anim.button_sub_number);
                        subBT.setClickable(true);
                    }
                    else
                    {
                        subBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
                        subBT.setClickable(false);
                    }
                    // Plus on the row is disabled once the count reaches stock, for example 10 of
                    // 10; the purchase limit is not applied to the row buttons.
                    if (num >= selProduct.getStockcount())
                    {
                        addBT.setBackgroundResource(R.drawable.edit_product_num_add_no_enable);
                        addBT.setClickable(false);
                    }
                    else
                    {
                        addBT.setBackgroundResource(R.anim.button_add_number);
                        addBT.setClickable(true);
                    }
                    // 购物车数量更新
                    updateShoppingCartItemCount(
                            productlistOther.get(position).getId(), num, position);
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
        // Shows the soft keyboard for the number field 150 ms after the dialog is shown, from a
        // task on the Timer's thread; InputMethodManager is fetched through the field's context.
        timer.schedule(new TimerTask()
        {
            public void run()
            {
                InputMethodManager inputManager = (InputMethodManager) productNumET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(productNumET, 0);
            }
        }, 150);
    }

    /**
     * Caches one row's view lookups, stored as the row view's tag, so a recycled row is bound
     * without calling findViewById again.
     */
    static class ViewHolder
    {
        CheckBox seleteBox;
        ImageView imgIcon;
        TextView prodName;
        TextView productNum; // 商品数量
        TextView productPrice; // 商品现价
        TextView productSavePrice; // 商品原价
        TextView productStand;
        TextView productDiscount;
        Button ii_add_issueflagNum, ii_sub_issueflagNum;
        View unValid_All_FL;
        TextView stockInfo;
        TextView priceReductionRemind;
    }

    /**
     * 商品列表适配器
     * 
     */
    private ProductAdapter productAdapter;

    /**
     * Binds productlistOther to the list. Each row's listeners keep the position from bind time
     * and read the list when they fire, so they act on whatever Product sits at that index at that
     * moment.
     */
    private class ProductAdapter extends BaseAdapter
    {
        /**
         * One listener per adapter, but the list of displayed URIs it checks is static and so
         * shared by every adapter.
         */
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public int getCount()
        {
            // A null list, before the first successful load, gives an empty list instead of
            // failing.
            return productlistOther == null ? 0 : productlistOther.size();
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the position itself, not the Product; code that needs the Product reads
            // productlistOther.
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;
            View view;
            // A new row inflates the layout and caches its views in a ViewHolder. A recycled row
            // first undoes what the bind code below sets only in some cases: red tint, warning
            // background, sold-out overlay, stock and discount texts and the reminder label.
            // Otherwise state from the row it last showed would carry over.
            if (convertView == null)
            {
                holder = new ViewHolder();
                view = View.inflate(ShopCartActivity.this, R.layout.shopping_car_listitem, null);
                holder.productSavePrice = (TextView) view.findViewById(R.id.shopcar_item_prodPrice_text11);
                holder.seleteBox = (CheckBox) view.findViewById(R.id.shopcar_item_prodImage_selete);
                holder.imgIcon = (ImageView) view.findViewById(R.id.shopcar_item_prodImage_img);
                holder.prodName = (TextView) view.findViewById(R.id.shopcar_item_prodName_text);
                holder.productNum = (TextView) view.findViewById(R.id.shopcar_item_prodCount_TV);
                holder.productStand = (TextView) view.findViewById(R.id.shopcar_item_productStand_text);
                holder.productPrice = (TextView) view.findViewById(R.id.shopcar_item_prodPrice_text);
                holder.productDiscount = (TextView) view.findViewById(R.id.shopcar_item_prodDiscount_text);
                holder.ii_add_issueflagNum = (Button) view.findViewById(R.id.ii_add_issueflagNum);
                holder.ii_sub_issueflagNum = (Button) view.findViewById(R.id.ii_sub_issueflagNum);
                holder.unValid_All_FL = view.findViewById(R.id.soldOut);
                holder.stockInfo = (TextView) view.findViewById(R.id.stockInfo);
                holder.priceReductionRemind = (TextView) view.findViewById(R.id.salesStatus);
                holder.productDiscount = (TextView) view.findViewById(R.id.preferentialInfo);
                holder.seleteBox.setTag(position);
                view.setTag(holder);
            }
            else
            {
                view = convertView;
                view.setBackgroundColor(Color.WHITE);
                holder = (ViewHolder) convertView.getTag();
                holder.productNum.setBackgroundResource(R.drawable.id_textview_bg);
                holder.unValid_All_FL.setVisibility(View.GONE);
                holder.productDiscount.setText("");
                holder.stockInfo.setVisibility(View.GONE);
                holder.productDiscount.setVisibility(View.GONE);
                holder.priceReductionRemind.setVisibility(View.INVISIBLE);
                holder.priceReductionRemind.setBackgroundColor(getResources().getColor(
                        R.color.white));
            }
            // currentProductNum is captured at bind time, so the checkbox handler compares stock
            // with the count shown when the row was drawn.
            holder.seleteBox.setChecked(productlistOther.get(position).isSelected());
            final int currentProductNum = productlistOther.get(position).getNumber();
            holder.seleteBox.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    // Tapping the checkbox with a count above stock tints the row and shows the
                    // remaining stock; for example count 5 with stock 3 shows 剩余3件. The selection
                    // request is sent either way.
                    int currentStockNum = productlistOther.get(position).getStockcount();
                    if (currentProductNum > currentStockNum)
                    {
                        view.setBackgroundColor(Color.argb(25, 255, 0, 0));
                        holder.stockInfo.setVisibility(View.VISIBLE);
                        holder.stockInfo.setText("剩余" + currentStockNum + "件");
                    }
                    selectShoppingCartItem(productlistOther.get(position).getId(),
                            position, holder.seleteBox.isChecked());
                }
            });
            // Product status drives a label. -1 shows the sold-out overlay with a grey label. 1
            // shows the product's unable description followed by its getDepreciate value and the
            // currency string, in red. 2 shows a price-rise note in the stock line. Other values
            // add nothing.
            switch (productlistOther.get(position).getProductStatus())
            {
                case -1:
                    holder.unValid_All_FL.setVisibility(View.VISIBLE);
                    holder.priceReductionRemind.setVisibility(View.VISIBLE);
                    holder.priceReductionRemind.setText("已售完");
                    holder.priceReductionRemind.setTextColor(getResources().getColor(
                            R.color.white));
                    holder.priceReductionRemind.setBackgroundColor(getResources().getColor(
                            R.color.gray_808080));
                    break;
                case 1:
                    holder.priceReductionRemind.setVisibility(View.VISIBLE);
                    holder.priceReductionRemind.setText(productlistOther.get(position).getUnableDescription()+
                                    productlistOther.get(position).getDepreciate()
                                    + getResources().getString(R.string.yuan));
                    holder.priceReductionRemind.setTextColor(getResources().getColor(R.color.red));
                    break;
                case 2:
                    holder.stockInfo.setVisibility(View.VISIBLE);
                    holder.stockInfo.setText("商品涨价");
                    holder.stockInfo.setTextColor(getResources().getColor(R.color.red));
                    break;
                default:
                    break;
            }
            // These hints run after the status label and write the same stockInfo view, so the
            // last matching rule sets its text. A nonzero limit below stock shows the limit;
            // otherwise the scarce-stock text. For example, stock 100 with limit 5 shows 限购5件,
            // stock 30 with no limit shows 库存紧张, and stock 3 with limit 5 also shows 库存紧张, because
            // 5 is not below 3.
            if (productlistOther.get(position).getStockcount() <= 50
                    || productlistOther.get(position).getLimitQty() != 0)
            {
                holder.stockInfo.setVisibility(View.VISIBLE);
                if (productlistOther.get(position).getLimitQty() != 0
                        && productlistOther.get(position).getLimitQty() < productlistOther.get(
                                position).getStockcount())
                {

                    holder.stockInfo.setText("限购" + productlistOther.get(position).getLimitQty()
                            + "件");
                }
                else
                {

                    holder.stockInfo.setText("库存紧张");
                }
            }
            // A count above a positive stock marks the row with a warning background on the count,
            // a red tint of alpha 0x1A, that is 26 of 255, and 库存不足, which replaces any earlier
            // stockInfo text. For example count 4 with stock 2 triggers it, while stock 0 does
            // not.
            if (productlistOther.get(position).getStockcount() < productlistOther.get(position).getNumber()
                    && productlistOther.get(position).getStockcount() > 0)
            {
                holder.productNum.setBackgroundResource(R.drawable.id_textview_bg_waring);
                view.setBackgroundColor(Color.parseColor("#1Aff0000"));
                holder.stockInfo.setVisibility(View.VISIBLE);
                holder.stockInfo.setText("库存不足");
            }

            holder.prodName.setText(productlistOther.get(position).getName());
            holder.productNum.setText(String.valueOf(productlistOther.get(position).getNumber()));
            holder.productPrice.setText(productlistOther.get(position).getSaleprice());
            holder.productSavePrice.getPaint().setAntiAlias(true);//抗锯齿  
            holder.productSavePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中间线  
            holder.productSavePrice.setText(productlistOther.get(position).getMarketprice());
            final Button subBT = holder.ii_sub_issueflagNum;
            final Button addBT = holder.ii_add_issueflagNum;
            // The row minus button is enabled above 1 and disabled at exactly 1.
            if (productlistOther.get(position).getNumber() > 1)
            {
                subBT.setBackgroundResource(R.anim.button_sub_number);
                subBT.setClickable(true);
            }
            else if (productlistOther.get(position).getNumber() == 1)
            {
                subBT.setBackgroundResource(R.drawable.edit_product_num_des_no_enable);
                subBT.setClickable(false);
            }
            // Only products of type 1 with at least one discount rule show a discount line, and
            // only the first rule's sale name is shown.
            if (productlistOther.get(position).getProducttype() == 1
                    && productlistOther.get(position).getDiscountRule() != null
                    && productlistOther.get(position).getDiscountRule().size() > 0)
            {
                holder.productDiscount.setVisibility(View.VISIBLE);
                holder.productDiscount.setText(productlistOther.get(position).getDiscountRule().get(
                        0).getSaleName());
            }
            final TextView tvNum = holder.productNum;
            holder.ii_add_issueflagNum.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    // Plus, minus and the count text all open the same quantity dialog rather than
                    // changing the count directly, and only for rows with status 0 or more, so
                    // sold-out rows at -1 cannot be edited.
                    if(productlistOther.get(position).getProductStatus()>=0)
                        showEditNumDialog(position, tvNum, subBT, addBT);
                }
            });
            holder.ii_sub_issueflagNum.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if(productlistOther.get(position).getProductStatus()>=0)
                        showEditNumDialog(position, tvNum, subBT, addBT);
                }
            });
            holder.productNum.setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    if(productlistOther.get(position).getProductStatus()>=0)
                        showEditNumDialog(position, tvNum, subBT, addBT);
                }
            });
            // A path without http is treated as relative: the server domain from MyApplication is
            // prepended and the {0} size placeholder is filled. For example a pic of /p/{0}a.jpg
            // becomes the domain followed by /p/T175X228_a.jpg.
            String tempImgUrl = productlistOther.get(position).getPic() + "";
            if (!tempImgUrl.contains("http"))
            {
                tempImgUrl = MyApplication.getMyApplication().getServerDoMain() + tempImgUrl;
                tempImgUrl = tempImgUrl.replace("{0}", "T175X228_"); /* 替换图片尺寸占位符 */
            }

            // Loads with the shared options; the listener fades each URI in only on its first
            // display.
            imageLoader.displayImage(tempImgUrl, holder.imgIcon, options, animateFirstListener);

            // 防止一个项目多次跳转详情页
            view.setOnClickListener(new ShopOnclickListener(position));
            // A long press asks whether to delete this one row; confirming calls
            // removeShoppingCartItem with the same position.
            view.setOnLongClickListener(new OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {

                    showShopcarDialogSolo(position);
                    return false;
                }
            });
            return view;
        }
    }

    /**
     * Fades an image in only the first time its URI is loaded. The synchronized static list
     * remembers every URI shown so far for the life of the process and only grows.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            // A null bitmap, as after a failed load, is skipped and its URI is not recorded, so a
            // later successful load still fades in.
            if (loadedImage != null)
            {
                ImageView imageView = (ImageView) view;
                // contains scans the whole list, so each check grows with the number of distinct
                // URIs already shown.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay)
                {
                    FadeInBitmapDisplayer.animate(imageView, 1);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Latch for row clicks: 0 means a detail screen may be opened. The first click sets it to the
     * product id, and later clicks are ignored until onResume resets it to 0.
     */
    int toProductDetailId = 0;

    /**
     * Opens the detail screen for the row at its bound position, passing the product id under the
     * pId extra.
     */
    private class ShopOnclickListener implements OnClickListener
    {
        int position;

        public ShopOnclickListener(int position)
        {
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            // The check and the set happen under one lock on the class object, so two handlers
            // cannot both see 0 and both open the screen. If getProductId returns 0 or less the
            // latch stays open.
            synchronized (ShopCartActivity.class)
            {
                if (toProductDetailId <= 0)
                {
                    toProductDetailId = productlistOther.get(position).getProductId();
                    LogUtil.info("购物车点击事件2222===" + toProductDetailId);
                    Intent intent = new Intent(ShopCartActivity.this,
                            ProductDetailActivity.class);
                    intent.putExtra("pId", toProductDetailId);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        // Runs the same no-network totals request as onCreate and reopens the click latch, so rows
        // can open the detail screen again after coming back.
        super.onResume();
        boolean hasNet = NetUtil.checkNet(ShopCartActivity.this);
        if (!hasNet)
        {
            getServiceShopCartCount(); // 获取购物车中的商品数量之类信息
        }
        toProductDetailId = 0;
    }

    /**
     * 进入结算中心
     * 
     * @param view
     */
    public void goSubmit(View view)
    {

        // A user id of 0 or less gets the login prompt instead of checkout.
        if (GloableParams.USERID <= 0)
        {
            showLoginDialog();
        }
        else
        {
            // Only rows selected locally and with status 0 or more go on to checkout; sold-out
            // rows at -1 are left out without a message.
            productlistSelected = new ArrayList<Product>();
            /**
             * 选中的商品加入list中
             */
            int i = 0;
            for (i = 0; i < productlistOther.size(); i++)
            {

                Product p = productlistOther.get(i);
                if (p.isSelected())
                {
                    productlistSelected.add(p);
                }
            }
            ArrayList<Product> validProductList = new ArrayList<Product>();
            for (i = 0; i < productlistSelected.size(); i++)
            {
                if (productlistSelected.get(i).getProductStatus() >= 0)
                {
                    validProductList.add(productlistSelected.get(i));
                }
            }
            // Each valid row must fit its stock and, when the limit is positive, its purchase
            // limit; the first row that does not stops checkout with a toast naming it. Names
            // longer than 13 characters are cut to their first 12 plus an ellipsis, so a
            // 20-character name shows 12 characters and ..., while a 13-character name is shown
            // whole.
            if (validProductList.size() > 0)
            {
                int shopNum = 0;
                for (i = 0; i < validProductList.size(); i++)
                {
                    if (validProductList.get(i).getNumber() > validProductList.get(i).getStockcount())
                    {
                        String proName = validProductList.get(i).getName();
                        if(proName !=null && proName.length()>13)
                        {
                            proName = proName.substring(0,12)+"...";
                        }
                        PromptManager.showMyToast(ShopCartActivity.this, proName + " 剩余 ("+validProductList.get(i).getStockcount()+") 件！");
                        return;
                    }
                    if ( validProductList.get(i).getLimitQty() > 0 && validProductList.get(i).getNumber() > validProductList.get(i).getLimitQty() )
                    {
                        String proName = validProductList.get(i).getName();
                        if(proName !=null && proName.length()>13)
                        {
                            proName = proName.substring(0,12)+"...";
                        }
                        PromptManager.showMyToast(ShopCartActivity.this, proName + "限购数量为("+validProductList.get(i).getLimitQty()+")！");
                        return;
                    }
                    shopNum += validProductList.get(i).getNumber();
                    if (validProductList.get(i).getNumber()<=0)
                    {
                        validProductList.remove(i);
                    }
                }
                // The minimum total is read from sp under limitNum, 5 when unset, and compared
                // with the summed counts of the valid rows. For example, counts 2 and 2 give 4 and
                // stop checkout, while 2 and 3 give 5 and continue.
                int limitNum = sp.getInt("limitNum", 5);
                if (shopNum<limitNum)
                {
                    PromptManager.showMyToast(ShopCartActivity.this, "有效商品总数少于("+limitNum+")件,请增加数量！");
                    return;
                }
                Intent intent = new Intent(ShopCartActivity.this,
                        PaymentCenterActivity.class);
                // The filtered list, not productlistSelected, goes to the payment screen under the
                // productlist extra.
                intent.putExtra("productlist", validProductList);
                startActivity(intent);
            }
            else
            {

                PromptManager.showMyToast(ShopCartActivity.this, "请您添加有效商品！");
            }
        }
    }

    private void showLoginDialog()
    {
        // Confirming sets GloableParams.CARTTO before opening the login screen; cancelling or
        // dismissing does nothing.
        Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {

            }
        });
        builder.setTitle("结算需要登录");
        builder.setMessage("您确定要去登录吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                GloableParams.CARTTO = true;

                Intent intent = new Intent(ShopCartActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        builder.show();
    }

    /**
     * 删除对话框dialog
     * 
     * @param size
     *            删除商品的数目
     * @param list
     *            商品集合
     */
    private void deleteShopDialog(int size, final ArrayList list)
    {
        // size only fills the message. When OK is pressed the choice comes from the global counts:
        // if every product is selected the whole cart is removed and list, null in that case, is
        // not used.
        Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
            }
        });
        builder.setMessage("是否删除这" + size + "款商品");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (GloableParams.shopCartCount.getAllProductCount() == GloableParams.shopCartCount.getSelectedCount())
                {
                    removeAllShoppingCartItem();
                }
                else
                {
                    // The task already holds the id list passed in, so setting productlistDelete
                    // to null afterwards does not affect the request. A zero count is posted at
                    // once, before the server answers; after a successful delete
                    // getServiceShopCartCount posts the real value.
                    removeSelectedShoppingCartItem(list);
                    productlistDelete = null; // 删除之后，将产品Id数据集合清空
                    // 清空EventBus中的购物车数量
                    EventBus.getDefault().post(new Type(0));
                }
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builder.show();
    }

    /**
     * 发送去逛逛事件
     * 
     * @param view
     */
    public void goShopAgain(View view)
    {
        // Posts a Type carrying 999 on the EventBus; this screen does nothing else with the tap.
        EventBus.getDefault().post(new Type(999));

    }

    /**
     * 单个删除商品
     * 
     * @param position
     */
    private void showShopcarDialogSolo(final int position)
    {
        // The position is captured when the dialog opens and used only when OK is pressed, so the
        // row must still be at that index then.
        Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new OnCancelListener()
        {

            @Override
            public void onCancel(DialogInterface dialog)
            {
                LogUtil.info(" 取消对话框");
            }
        });
        builder.setMessage("您确定要删除该商品？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                removeShoppingCartItem(position);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                LogUtil.info(" 回到界面");
            }
        });
        builder.show();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // 返回
            case R.id.shopcar_back_text:
                finish();
                break;
            // 进行删除/完成
            case R.id.shopcar_delete_text:
                // Edit mode is tracked only by the header text: in edit mode the total, price and
                // checkout views are hidden and the delete-selected button is shown, and the other
                // label restores them.
                if (headDeleteTV.getText().toString().equals("编辑"))
                {
                    headDeleteTV.setText("完成");
                    shopcar_total_text.setVisibility(View.GONE);
                    allProductPriceTV.setVisibility(View.GONE);
                    shopcar_toPay_text.setVisibility(View.GONE);
                    shopcar_deleteSelected_text.setVisibility(View.VISIBLE);
                }
                else
                {
                    headDeleteTV.setText("编辑");
                    shopcar_total_text.setVisibility(View.VISIBLE);
                    allProductPriceTV.setVisibility(View.VISIBLE);
                    shopcar_toPay_text.setVisibility(View.VISIBLE);
                    shopcar_deleteSelected_text.setVisibility(View.GONE);
                }
                break;
            // 选择全部商品
            case R.id.shopcar_checkall_text:
                // The box has already toggled when this runs, so its new checked state is what
                // gets sent.
                selectAllShoppingCartItem(shopcar_checkall_text.isChecked());
                break;
            // 去结算中心
            case R.id.shopcar_toPay_text:
                // 判断是否登录
                goSubmit(null);
                break;
            // 删除选中商品
            case R.id.shopcar_deleteSelected_text:
                // Uses the last fetched totals. If every product is selected, the dialog gets the
                // full count and a null list so that it clears the cart. Otherwise the ids of
                // locally selected rows are collected: 2 of 5 selected builds a two-id list and
                // asks about 2 items.
                if (GloableParams.shopCartCount.getSelectedCount() != 0)
                {
                    if (GloableParams.shopCartCount.getAllProductCount() == GloableParams.shopCartCount.getSelectedCount())
                    {
                        deleteShopDialog(GloableParams.shopCartCount.getAllProductCount(), null);
                    }
                    else
                    {
                        productlistDelete = new ArrayList<Integer>();
                        for (int i = 0; i < productlistOther.size(); i++)
                        {
                            Product p = productlistOther.get(i);
                            if (p.isSelected())
                            {
                                productlistDelete.add(p.getId());
                            }
                        }
                        deleteShopDialog(productlistDelete.size(), productlistDelete);
                    }
                }
                else
                {
                    ToastUtil.showShortToast("没有选择要删除的商品");
                }
                break;
            case R.id.shopcar_toBuy_text:
                goShopAgain(null);
                break;
            default:
                break;
        }
    }

    /**
     * Every view here routes to this activity's onClick. The check-all box uses a click listener
     * rather than a checked-change listener, so the setChecked calls in the totals task and the
     * clear task send no requests.
     */
    protected void initSetListener()
    {
        headDeleteTV.setOnClickListener(this);
        shopcar_toBuy_text.setOnClickListener(this);
        shopcar_toPay_text.setOnClickListener(this);
        shopcar_back_text.setOnClickListener(this);
        shopcar_checkall_text.setOnClickListener(this);
        shopcar_deleteSelected_text.setOnClickListener(this);
    }

    /**
     * Left empty; pull-up loading is turned off in initView.
     */
    @Override
    public void onFooterRefresh(PullToRefreshView view)
    {

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view)
    {
        // The reload is posted to run after 1 ms, and the refresh header completes right after the
        // request starts, not when the cart arrives; the request's own progress dialog is shown
        // meanwhile.
        mPullToRefreshView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                getShoppingCart(GloableParams.USERID);
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1);
    }

    /**
     * Left empty; reloading is done in onStart and onHeaderRefresh.
     */
    @Override
    protected void refreshData()
    {

    }
}
