/*
 * Shows the products from either a keyword search or a themed listing, lets the user type a
 * quantity on each row, and sends the chosen quantities to the server cart. Intent extras pick the
 * mode in getSearchKey, and the keyword path wins when both are present. Both fetch tasks share
 * start, isUpload and currentProductList. A first load or a sort replaces the list and rebuilds
 * the adapter through initDate, while a pull-up appends the next page of 10. Quantity edits go
 * through a per-row TextWatcher into modifyListNumber, which updates the totals bar. goSubmit
 * merges them into the local Product table and sends the combined SKU counts, and
 * addShoppingCartCount then clears or restores that table according to the reply.
 */
package com.ds365.order.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.Product;
import com.ds365.order.bean.ShopCartCount;
import com.ds365.order.bean.Type;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.LogUtil;
import com.ds365.order.util.MoneyUtils;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.NetUtil;
import com.ds365.order.util.PromptManager;
import com.ds365.order.view.ClearEditText;
import com.ds365.order.view.PullToRefreshView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh and click listener, so the header, the footer and every view
 * wired in initSetListener report back to methods of this activity.
 */
public class SearchResultActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener, View.OnClickListener {

    //搜索关键词
    private String searchKey;
    private ClearEditText mClearEditText;
    private ListView productLV;
    private TextView textRankSale;
    private TextView textRankPrice;
    private TextView textRankTime;
    private TextView textRankImage;


    private BaseAdapter adapter;
    /**
     * Rows the adapter shows. It is null until the first non-empty page arrives, which
     * ListAdapter.getCount treats as zero rows. A first load points it at the fetched page list
     * itself, and later pages are appended to it.
     */
    private ArrayList<Product> currentProductList;
    /**
     * The page from the latest successful fetch, before it is appended to currentProductList or
     * becomes it.
     */
    private ArrayList<Product> productList;
    private RelativeLayout noGoodsLayout;
    private Button noGoodsAgain;
    private RelativeLayout reNetWork;
    private Button reLoadNet;
    private GVItemListener gvItemListener;

    private TextView shopCartCount;

    /**
     * Shared by goSubmit and addShoppingCartCount; showShoppingCart replaces it each time it runs.
     */
    DbUtils db;
    /**
     * Snapshot of this user's stored cart rows, taken at the start of goSubmit and written back
     * whenever the merge or the server call is rejected.
     */
    List<Product> before;
    PullToRefreshView mPullToRefreshView;
    /**
     * 1-based page number sent with the next keyword request and with themed pull-ups. Each sort,
     * pull-down and failed cart send resets it to 1, and each pull-up raises it.
     */
    private int start = 1;

    /**
     * Sort key sent to the server: default, new, hot, price or pricedesc, set by the four sort
     * handlers.
     */
    private String orderby = "default";

    private FrameLayout allpriceBottomFL;

    private TextView goodsCount;
    private TextView goodsPrice;
    private TextView head_gobackTV;
    private TextView productToPayTV;
    private ImageView imageViewProductBar;
    private RelativeLayout shopCartBar;

    /**
     * Set while a themed pull-up page is in flight, so onFooterRefresh ignores further pulls; the
     * themed result handler clears it.
     */
    private boolean isLoading;

    private int jingNum = 1;

    private boolean isLowestPrice = true;//是否是降低排序，默认是，从大到小

    /**
     * Totals of the quantities typed on screen, recomputed by modifyListNumber over the whole
     * list.
     */
    private float allPrice;
    private int allProductNum;
    private int productNum;

    private boolean hasNet;
    /**
     * True while a pull-up request is pending. It tells both result handlers to append instead of
     * replacing, and is cleared on every reply.
     */
    boolean isUpload = false;
    /**
     * Theme id from the intent; a nonzero value selects the themed listing. getSearchKey sets it
     * to 0 when a keyword is present.
     */
    private int numKey = 0;

    private String themeString;

    StringBuilder standSB;
    /**
     * Payload for the cart call, holding one object with SKU and Count per stored row.
     */
    List<JSONObject> productJsobList = new ArrayList<JSONObject>();

    //	图片加载配置
    DisplayImageOptions options;
    private ArrayList<Product> ableCurrentProductList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.search_result_list);

        // getSearchKey runs after super.onCreate because it writes to views such as mClearEditText
        // and mPullToRefreshView that initView looks up, so those lookups must already be done.
        super.onCreate(savedInstanceState);
        isLoading = false;

        getSearchKey();
    }

    @Override
    protected void initCreate() {
        // Builds the display options once; every row image in ListAdapter.getView uses them.
        initImageLoader();
    }

    /**
     * Reads the keyword and theme id from the intent, sets the search box text, shows the offline
     * panel when needed and starts the first request for the chosen mode.
     */
    protected void getSearchKey() {
        try {
            searchKey = getIntent().getStringExtra("searchKey");
            numKey = getIntent().getIntExtra("numKey", 0);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        LogUtil.info("searchKey=" + searchKey);


        // Keys longer than 9 characters are cut to their first 8 inside parentheses with two dots,
        // so a 12-character key shows its first 8. Shorter keys are written to the box later by
        // the result handler.
        if (searchKey.length() > 9) {
            mClearEditText.setText("(" + searchKey.substring(0, 8) + "..)" + "的搜索结果");
        }
        // When offline, noNetLayoutShow swaps in the reload panel; the requests below are still
        // started.
        hasNet = NetUtil.checkNet(SearchResultActivity.this);
        noNetLayoutShow(hasNet);

        //普通搜索，有keyword，没有numKey
        if (!(searchKey.equals(""))) {
            getSeaviceSearchProductList(searchKey, orderby);
            numKey = 0;
        }
        //精品搜索，有numKey
        if (numKey != 0) {
            themeString = getIntent().getStringExtra("themeName");
            // The themed listing starts at page 1 with 10 rows, no matter what start holds.
            getSeaviceJingProductList(orderby, numKey, 1, 10);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initImageLoader() {
        // RGB_565 uses half the memory per pixel of ARGB_8888 and drops transparency,
        // EXACTLY_STRETCHED scales to the view's size, and the fade lasts 1 millisecond.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true).showImageForEmptyUri(R.drawable.ic_empty1)
                .showImageOnFail(R.drawable.ic_error).cacheInMemory(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1)).build();
    }


    /**
     * 商品列表搜索
     *
     * @param keyword
     */
    private void getSeaviceSearchProductList(final String keyword, final String orderBy) {
        // The page number is read from start when doInBackground runs, so a pull-up must raise
        // start before calling this.
        new MyHttpTask<String>() {
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(SearchResultActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(String... params) {
                SearchEngine engine = BeanFactory.getImpl(SearchEngine.class);
                return engine.getServiceProductList(keyword, orderBy, start, 10, GloableParams.SUPPLIERID,
                        GloableParams.USERID);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // onFooterRefresh switched load-more off for the time of the request.
                mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                if (result != null) {
                    // The cast relies on the engine returning an ArrayList of Product for a
                    // successful call.
                    productList = (ArrayList<Product>) result;

                    if (isUpload) { //上拉加载更多
                        // An empty appended page marks the end of the results, and load-more stays
                        // off until the next request's reply turns it back on.
                        if (productList.size() == 0) {
                            PromptManager.showMyToast(SearchResultActivity.this, "暂无更多内容");
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        } else {
                            currentProductList.addAll(productList);
                            adapter.notifyDataSetChanged();
                        }
                        isUpload = false;
                    } else { //第一次搜索网络加载
                        if (productList.size() == 0) {
                            // With no results, the search box shows at most 4 characters of the
                            // key, so a 7-character key shows its first 4.
                            if (searchKey.length() > 4) { //不超过4个字
                                mClearEditText.setText(searchKey.substring(0, 4));
                            } else {
                                mClearEditText.setText(searchKey);
                            }
                            reNetWork.setVisibility(View.GONE);
                            noGoodsLayout.setVisibility(View.VISIBLE);
                            mPullToRefreshView.setVisibility(View.GONE);
                            allpriceBottomFL.setVisibility(View.GONE);

                        } else {
                            mClearEditText.setText(searchKey);
                            // The fetched page list itself becomes the shown list, and initDate
                            // binds a new adapter to it.
                            currentProductList = productList;
                            mPullToRefreshView.setVisibility(View.VISIBLE);
                            allpriceBottomFL.setVisibility(View.VISIBLE);

                            reNetWork.setVisibility(View.GONE);
                            noGoodsLayout.setVisibility(View.GONE);
                            initDate();
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                        }
                    }
                } else {
                    // A null result means the request failed. The layout visibility is left as it
                    // was. A failed pull-up gives its page back, so the next load asks for it again
                    // and a first load replaces the list.
                    if (isUpload) {
                        start -= 1;
                    }
                    isUpload = false;
                    PromptManager.showMyToast(SearchResultActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }
        }.executeProxy(keyword);
    }

    /**
     * 精品商品列表搜索
     *
     * @param orderBy
     */
    private void getSeaviceJingProductList(final String orderBy, final int subjectId, final int page, final int pageSize) {
        // Unlike the keyword task, paging comes from the page argument: upLoad fills it from
        // start, and the other callers pass 1.
        new MyHttpTask<String>() {
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(SearchResultActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(String... params) {
                SearchEngine engine = BeanFactory.getImpl(SearchEngine.class);
                return engine.getJingServiceProductList(orderBy, subjectId, page, pageSize, GloableParams.SUPPLIERID,
                        GloableParams.USERID);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                // Clearing isLoading lets onFooterRefresh accept the next pull.
                isLoading = false;
                mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                if (result != null) {
                    productList = (ArrayList<Product>) result;
                    ableCurrentProductList = (ArrayList<Product>) result;
                    if (isUpload) { //上拉加载更多
                        if (productList.size() == 0) {
                            PromptManager.showMyToast(SearchResultActivity.this, "暂无更多内容");
                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
                        } else {
                            currentProductList.addAll(productList);
                            adapter.notifyDataSetChanged();
                        }
                        isUpload = false;
                    } else { //第一次加载
                        if (productList.size() == 0) {
                            if (searchKey.length() > 4) { //不超过4个字
                                mClearEditText.setText("" + themeString.substring(0, 4));
                            } else {
                                mClearEditText.setText("" + themeString);
                            }
                            reNetWork.setVisibility(View.GONE);
                            noGoodsLayout.setVisibility(View.VISIBLE);
                            mPullToRefreshView.setVisibility(View.GONE);
                            allpriceBottomFL.setVisibility(View.GONE);

                        } else {

                            mClearEditText.setText("" + themeString);
                            currentProductList = productList;
                            mPullToRefreshView.setVisibility(View.VISIBLE);
                            allpriceBottomFL.setVisibility(View.VISIBLE);

                            reNetWork.setVisibility(View.GONE);
                            noGoodsLayout.setVisibility(View.GONE);
                            initDate();

                            mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
                        }
                    }


                } else {
                    // A failed themed pull-up also gives back its page, since upLoad sends start
                    // as the page.
                    if (isUpload) {
                        start -= 1;
                    }
                    isUpload = false;
                    PromptManager.showMyToast(SearchResultActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }
        }.executeProxy(orderBy);
    }

    /**
     * Greys all four sort tabs so the caller can mark the chosen one red, and resets the bottom
     * bar's price text to zero.
     */
    private void setBackgroundColor() {
        goodsPrice.setText("￥0.00 元");
        goodsCount.setText(allProductNum + " 件");

        textRankSale.setTextColor(Color.parseColor("#999999"));
        textRankPrice.setTextColor(Color.parseColor("#999999"));
        textRankTime.setTextColor(Color.parseColor("#999999"));
        textRankImage.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * Called after each non-empty first load. A new ListAdapter replaces the old one, and the item
     * click and scroll listeners are attached to the list again.
     */
    private void initDate() {
        LogUtil.info("initDateinitDateinitDate   222");

        standSB = new StringBuilder();

        adapter = new ListAdapter();
        productLV.setAdapter(adapter);
        productLV.setOnItemClickListener(new GVItemListener());

        productLV.setOnScrollListener(new MyListScrollListener());
    }

    /**
     * True while the user drags or flings the list.
     */
    private boolean isScroll = false;

    private class MyListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    isScroll = true;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    isScroll = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isScroll = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // onScroll can also fire without a drag, as when the list is first shown, so the
            // keyboard is hidden only during a drag or a fling.
            if (isScroll) {
                hideSoftInPut();
            }

        }

    }

    /**
     * 隐藏软键盘操作。
     */
    public void hideSoftInPut() {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) SearchResultActivity.this
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Any view attached to the window supplies the token. The back button is used, and the
        // call is skipped if it has not been found yet.
        if (imm != null && head_gobackTV != null) {
            imm.hideSoftInputFromWindow(head_gobackTV.getWindowToken(), 0);
        }

    }


    @Override
    protected void initView() {
        // Looks up every view the other methods use. This must happen before getSearchKey writes
        // to the search box and before initSetListener, which is called at the end. The activity
        // is also registered in MyApplication's two activity lists.
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);

        productLV = (ListView) findViewById(R.id.productLv);

        shopCartBar = (RelativeLayout) findViewById(R.id.myShelvesShopCarBar);

        textRankSale = (TextView) findViewById(R.id.textRankSale);
        textRankPrice = (TextView) findViewById(R.id.textRankPrice);
        textRankTime = (TextView) findViewById(R.id.textRankTime);
        textRankImage = (TextView) findViewById(R.id.textRankImage);

        allpriceBottomFL = (FrameLayout) findViewById(R.id.allprice_Bottom_FL);
        goodsCount = (TextView) findViewById(R.id.goodsCount);
        goodsPrice = (TextView) findViewById(R.id.goodsPrice);

        head_gobackTV = (TextView) findViewById(R.id.head_gobackTV);
        productToPayTV = (TextView) findViewById(R.id.addshopcar_TV);

        mClearEditText = (ClearEditText) findViewById(R.id.filter_edit);
        shopCartCount = (TextView) findViewById(R.id.myShelvesShopCarNum);
        imageViewProductBar = (ImageView) findViewById(R.id.imageViewProductBar);
        reNetWork = (RelativeLayout) findViewById(R.id.netWork);
        reLoadNet = (Button) findViewById(R.id.reLoaded);
        noGoodsLayout = (RelativeLayout) findViewById(R.id.noGoodsLayout);
        noGoodsAgain = (Button) findViewById(R.id.noGoodsGoShop);
        initSetListener();
        MyApplication.addActivity(SearchResultActivity.this);
        MyApplication.addOneKeyDownActivities(SearchResultActivity.this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {
        // Logged-out users, with a USERID of 0 or less, see no badge. Otherwise the count is
        // fetched only when the network check passes, and an offline check leaves the badge as it
        // was.
        if (GloableParams.USERID <= 0) {
            shopCartCount.setVisibility(View.INVISIBLE);
        } else {
            hasNet = NetUtil.checkNet(SearchResultActivity.this);
            if (hasNet) {
                getServiceShopCartCount();
            }
        }
    }

    /**
     * Fetches the server-side cart count for the badge; a count of 0 or less hides the badge
     * entirely.
     */
    private void getServiceShopCartCount() {
        new MyHttpTask<Integer>() {
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                return engine.getServiceShopCartCount(GloableParams.USERID);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if (result != null) {
                    ShopCartCount scc = (ShopCartCount) result;
                    if (scc.getAllCount() <= 0) {
                        shopCartCount.setVisibility(View.GONE);
                    } else {
                        shopCartCount.setText(scc.getAllCount() + "");
                        shopCartCount.setVisibility(View.VISIBLE);
                    }

                } else {
                    PromptManager.showMyToast(SearchResultActivity.this, "网络连接繁忙,请稍后再试！！！");
                }
            }
        }.executeProxy();
    }

    private void showLoginDialog() {
        // Only the confirm button acts, opening LoginActivity without finishing this screen;
        // cancel and back just dismiss the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.setTitle("需要登录");
        builder.setMessage("您确定要去登录吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(SearchResultActivity.this, LoginActivity.class);
                startActivity(intent);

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
     * 去结算
     *
     * @param view
     */
    public void goSubmit(View view) {
        // The view argument is never read, so onClick calls this with null. A logged-out user gets
        // the login prompt and nothing is stored.
        if (GloableParams.USERID <= 0) {
            showLoginDialog();
        } else {
            if (currentProductList == null || currentProductList.size() <= 0) {
                PromptManager.showMyToast(this, "没有选择要结算的商品");
                return;
            } else {
                ArrayList<Product> chosenProducts = new ArrayList<Product>();

                standSB = new StringBuilder();
                if (GloableParams.USERID <= 0) {
                    GloableParams.USERID = -100;
                }
                // Only rows with a typed quantity above 0 are sent. Each is stamped with the
                // current user id so its stored row can be found by userId and id.
                for (int i = 0; i < currentProductList.size(); i++) {
                    if (currentProductList.get(i).getNumber() > 0) {
                        chosenProducts.add(currentProductList.get(i));
                        currentProductList.get(i).setUserId(GloableParams.USERID);
                    }
                }

                if (chosenProducts.size() == 0) {
                    PromptManager.showMyToast(this, "没有选择商品");
                } else {

                    // The stored rows form a per-user staging cart, and before captures them so
                    // any rejection below can restore the table exactly.
                    db = DbUtils.create(this);

                    try {

                        before = showShoppingCart();
                        for (int i = 0; i < chosenProducts.size(); i++) {
                            Product product = chosenProducts.get(i);
                            // Looks for a row already stored for the same user and product id, so
                            // repeated submits add to that row instead of saving a second one.
                            Product dbproduct = db.findFirst(Selector.from(Product.class)
                                    .where("userId", "=", GloableParams.USERID)
                                    .and("id", "=", product.getId()));    //同样的商品是否存在
                            LogUtil.info("product" + product + "product.getDiscountRule()====" + product.getDiscountRule());

                            if (dbproduct != null) {
                                // A negative status marks a stored row as invalid. It is revived
                                // with quantity 0, so only the newly typed amount counts.
                                if (dbproduct.getProductStatus() < 0) { //存在失效的，去除失效操作
                                    dbproduct.setProductStatus(0);
                                    dbproduct.setNumber(0);
                                }

                                // A limitQty of 0 or less means there is no limit. For example,
                                // with a limit of 5, 3 already stored and 3 entered, the total of
                                // 6 is rejected. Before returning, the rows written earlier in this
                                // loop are undone.
                                if (product.getLimitQty() > 0 && product.getNumber() + dbproduct.getNumber() > product.getLimitQty()) {
                                    PromptManager.showMyToast(this, "商品单次限购数量为(" + product.getLimitQty() + ")！");
                                    db.deleteAll(showShoppingCart());
                                    db.saveAll(before);
                                    return;
                                }
                                // The stock check also uses the combined quantity. For example, 2
                                // entered plus 4 stored against a stock of 5 is rejected, undone
                                // the same way.
                                if (product.getNumber() + dbproduct.getNumber() > product.getStockcount()) {
                                    PromptManager.showMyToast(this, "购物车已有(" + dbproduct.getNumber()
                                            + "件,库存剩余 (" + product.getStockcount() + ") 件！");
                                    db.deleteAll(showShoppingCart());
                                    db.saveAll(before);
                                    return;
                                }

                                // Both checks passed, so the stored row takes the sum: 2 stored
                                // plus 3 typed becomes 5.
                                dbproduct.setNumber(product.getNumber() + dbproduct.getNumber());
                                db.update(dbproduct);
                            } else {
                                // A product not yet stored is saved as shown, carrying its typed
                                // quantity and the user id set above.
                                db.save(product);
                            }

                        }


                        // Typed quantities are cleared on the shown list, so the next redraw shows
                        // 0 in every row.
                        for (int i = 0; i < currentProductList.size(); i++) {
                            if (currentProductList.get(i).getNumber() > 0) {
                                currentProductList.get(i).setNumber(0);
                            }
                        }

                        productJsobList = new ArrayList<JSONObject>();
                        JSONObject jsobj;
                        // The payload covers every stored row of this user, not just the products
                        // chosen now, each sent as an SKU with its total Count.
                        for (int i = 0; i < showShoppingCart().size(); i++) {
                            Product product = showShoppingCart().get(i);
                            jsobj = new JSONObject();
                            try {
                                jsobj.put("SKU", product.getSku());
                                jsobj.put("Count", product.getNumber());
                                productJsobList.add(jsobj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The staging rows stay in place until the server answers.
                        addShoppingCartCount(null, productJsobList);

                    } catch (DbException e) {
                        try {
                            // Any database failure drops the Product table, with every user's
                            // rows, and runs goSubmit again from the start using the quantities
                            // currently on screen.
                            db.dropTable(Product.class);
                            goSubmit(null);
                        } catch (DbException e1) {
                            e1.printStackTrace();
                        }
                        e.printStackTrace();
                    }
                }
            }

        }

    }


    /**
     * Returns every stored row for the current USERID, or null if the query throws. It replaces
     * the shared db field, so later db calls in goSubmit and addShoppingCartCount go through this
     * instance.
     */
    private List<Product> showShoppingCart() {
        List<Product> productlist = null;
        db = DbUtils.create(MyApplication.CONTEXT);
        try {
            productlist = db.findAll(Selector.from(Product.class).where("userId", "=", GloableParams.USERID));
        } catch (DbException e) {
            e.printStackTrace();
        }
        return productlist;
    }

    /**
     * Sends the cart payload. The local Product table is only a staging area and is emptied once
     * the server adds the rows; on any other reply, or none, this user's rows are put back.
     */
    private void addShoppingCartCount(final String keyword, final List<JSONObject> productList) {
        // keyword is handed to executeProxy, but the request itself is built only from
        // productList.
        new MyHttpTask<String>() {
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(SearchResultActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(String... params) {
                SearchEngine engine = BeanFactory.getImpl(SearchEngine.class);

                return engine.addShoppingCartCount(productList);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                PromptManager.closeProgressDialog();
                if (result != null) {
                    try {
                        // A success reply empties the whole Product table for every user id, since
                        // the server now holds the cart.
                        if (((String) result).equals("加入成功！")) {
                            db.deleteAll(Product.class);
                        } else {
                            // Any other text removes this user's rows and writes back the before
                            // snapshot.
                            db.deleteAll(showShoppingCart());
                            db.saveAll(before);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Only this exact server text triggers the success toast, the badge refresh
                    // and the list redraw. Any other non-null text just puts the rows back.
                    if (((String) result).equals("加入成功！")) {
                        PromptManager.showMyToast(SearchResultActivity.this, "商品成功加入购物车");

                        getServiceShopCartCount();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On failure the list is reloaded from page one in the chosen order, which
                    // discards the quantities on screen. The keyword-before-theme order matches
                    // getSearchKey.
                    start = 1;
                    if (!(searchKey.equals(""))) {
                        getSeaviceSearchProductList(searchKey, orderby);
                        numKey = 0;
                    }
                    //精品搜索，有numKey
                    if (numKey != 0) {
                        // The theme name is read again from the intent for the empty-result text.
                        themeString = getIntent().getStringExtra("themeName");
                        getSeaviceJingProductList(orderby, numKey, 1, 10);
                    }
                    try {
                        db.deleteAll(showShoppingCart());
                        db.saveAll(before);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Redraws the shown rows, whose quantities goSubmit already set to 0.
                    adapter.notifyDataSetChanged();
                }
            }
        }.executeProxy(keyword);
    }

    /**
     * 默认排序
     */
    public void saleNumber(View v) {
        // All four sort handlers follow one pattern. Each checks the network, returns to page 1,
        // sets orderby and recolours the tabs. It then reloads page 1 of the keyword search or,
        // when there is no keyword, of the theme. This handler asks for the default order.
        hasNet = NetUtil.checkNet(SearchResultActivity.this);
        noNetLayoutShow(hasNet);
        start = 1;
        orderby = "default";
        setBackgroundColor();
        textRankSale.setTextColor(Color.RED);
        if (!(searchKey.equals(""))) {
            getSeaviceSearchProductList(searchKey, orderby);
        } else {
            if (numKey != 0) {
                getSeaviceJingProductList(orderby, numKey, 1, 10);
            }
        }
    }

    /**
     * 按新品排序
     */
    public void priceClick(View v) {
        hasNet = NetUtil.checkNet(SearchResultActivity.this);
        noNetLayoutShow(hasNet);
        start = 1;
        orderby = "new";
        setBackgroundColor();

        textRankPrice.setTextColor(Color.RED);

        // isLowestPrice flips on every tap of this tab, but the request uses only orderby.
        isLowestPrice = !isLowestPrice;
        if (!(searchKey.equals(""))) {
            getSeaviceSearchProductList(searchKey, orderby);
        } else {
            if (numKey != 0) {
                getSeaviceJingProductList(orderby, numKey, 1, 10);
            }
        }

    }

    /**
     * 按热度排序
     */
    public void newProduct(View v) {

        hasNet = NetUtil.checkNet(SearchResultActivity.this);
        noNetLayoutShow(hasNet);
        start = 1;
        // Asks for the hot order.
        orderby = "hot";
        setBackgroundColor();
        textRankTime.setTextColor(Color.RED);

        if (!(searchKey.equals(""))) {
            getSeaviceSearchProductList(searchKey, orderby);
        } else {
            if (numKey != 0) {
                getSeaviceJingProductList(orderby, numKey, 1, 10);
            }
        }
    }

    /**
     * 按价格排序，再次点击切换升降序
     */
    public void bigImage(View v) {
        hasNet = NetUtil.checkNet(SearchResultActivity.this);
        noNetLayoutShow(hasNet);
        start = 1;
        // Tapping the price tab after any other order starts with ascending price. Each further
        // tap toggles between price and pricedesc, so the sequence is hot, then price, then
        // pricedesc, then price again.
        if (orderby.equals("hot") || orderby.equals("new") || orderby.equals("default")) {
            orderby = "price";
        } else {
            if (orderby.equals("price")) {
                orderby = "pricedesc";
            } else {
                orderby = "price";
            }
        }

        setBackgroundColor();
        textRankImage.setTextColor(Color.RED);
        if (!(searchKey.equals(""))) {
            getSeaviceSearchProductList(searchKey, orderby);
        } else {
            if (numKey != 0) {
                getSeaviceJingProductList(orderby, numKey, 1, 10);
            }
        }


    }

    /**
     * Acts only when offline, hiding the results, the empty panel and the totals bar behind the
     * reload panel. When online, visibility is left to the result handlers.
     */
    private void noNetLayoutShow(Boolean hasNet) {
        if (!hasNet) {
            noGoodsLayout.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.GONE);
            allpriceBottomFL.setVisibility(View.GONE);
            reNetWork.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Carries the row's ViewHolder into the callback so the subclass can read the EditText's
     * position tag. Only afterTextChanged is forwarded.
     */
    private abstract class MyTextWatcher implements TextWatcher {
        private ViewHolder mViewHolder;

        public MyTextWatcher(ViewHolder viewHolder) {
            mViewHolder = viewHolder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            afterTextChanged(s, mViewHolder);
        }

        public abstract void afterTextChanged(Editable s, ViewHolder viewHolder);
    }

    /**
     * Reads currentProductList on every call, so appended pages and quantity resets show up after
     * notifyDataSetChanged.
     */
    private class ListAdapter extends BaseAdapter {

        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        @Override
        public int getCount() {
            // Gives zero rows before the first successful load, while currentProductList is still
            // null.
            return currentProductList == null ? 0 : currentProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return currentProductList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Listeners are attached only when a row view is inflated. Recycled views keep them
            // and rely on the position tag set below.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(SearchResultActivity.this).inflate(
                        R.layout.product_new_list_item, null);

                holder.productNumET = (EditText) convertView.findViewById(R.id.productnum_ET);
                holder.productImg = (ImageView) convertView.findViewById(R.id.item_productImage_IV);
                holder.productTitleTV = (TextView) convertView.findViewById(R.id.payment_item_prodName_text);
                holder.productPriceTV = (TextView) convertView.findViewById(R.id.now_price);
                holder.productOldPriceTV = (TextView) convertView.findViewById(R.id.old_price);
                holder.standardTV = (TextView) convertView.findViewById(R.id.item_prodstanard_text);
                holder.hasStockTV = (TextView) convertView.findViewById(R.id.payment_item_sta_text);  //限购
                holder.discountTV = (TextView) convertView.findViewById(R.id.payment_item_fav_text);
                holder.textFavo = (TextView) convertView.findViewById(R.id.textFav);

                holder.productNumET.addTextChangedListener(new MyTextWatcher(holder) {

                    @Override
                    public void afterTextChanged(Editable s, ViewHolder holder) {
                        // The tag holds the position last bound to this recycled view, so the edit
                        // goes to the right product.
                        int index = (Integer) holder.productNumET.getTag();
                        modifyListNumber(s.toString(), index, holder.productNumET);
                    }
                });

                holder.productNumET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText editText = (EditText) v;
                        if (hasFocus) {
                            // Focusing a field that shows 0 clears it so typing does not add
                            // digits to the zero. The empty text then counts as 0 in
                            // modifyListNumber.
                            if ("0".equals(editText.getText().toString())) {
                                editText.setText("");
                            }
                        }
                    }
                });

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The tag must be set before the setText below, because setText fires the watcher,
            // which reads the tag. Each bind of an in-stock row therefore re-runs modifyListNumber
            // with the stored quantity and refreshes the totals.
            holder.productNumET.setTag(Integer.valueOf(position));
            holder.productTitleTV.setText(currentProductList.get(position).getName());
            holder.productOldPriceTV.setText("￥" + currentProductList.get(position).getMarketprice());
            holder.productOldPriceTV.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            holder.productOldPriceTV.getPaint().setAntiAlias(true);//抗锯齿
            holder.productPriceTV.setText(currentProductList.get(position).getSaleprice());
            // A discount tag shows only for producttype 1 with at least one rule, and only the
            // first rule is used.
            if (currentProductList.get(position).getProducttype() == 1
                    && currentProductList.get(position).getDiscountRule() != null
                    && currentProductList.get(position).getDiscountRule().size() > 0) {
                holder.discountTV.setVisibility(View.VISIBLE);
                holder.textFavo.setVisibility(View.VISIBLE);
                String disName = "" + currentProductList.get(position).getDiscountRule().get(0).getSaleName();
                // Names longer than 8 characters keep their first 7 plus an ellipsis, so a
                // 10-character name shows 7 characters and three dots.
                if (disName != null && disName.length() > 8) {
                    disName = disName.substring(0, 7) + "...";
                }
                // Sale type 0 shows the rule's value with a discount label, and type 1 shows a
                // fixed spend-threshold reduction label.
                if (currentProductList.get(position).getDiscountRule().get(0).getSaleType() == 0) {
                    holder.textFavo.setText(" " + currentProductList.get(position).getDiscountRule().get(0).getSalueValue() + "折优惠 ");       //折活动
                } else if (currentProductList.get(position).getDiscountRule().get(0).getSaleType() == 1) {  //满减活动
                    holder.textFavo.setText(" 满减 ");
                }
                holder.discountTV.setText(disName);
            } else {
                holder.discountTV.setVisibility(View.INVISIBLE);
                holder.textFavo.setVisibility(View.INVISIBLE);
            }

            // 是否有库存
            if (!currentProductList.get(position).isHasStock()) {
                // Out-of-stock rows hide the quantity field, so nothing can be typed for them, and
                // show a grey invalid label.
                holder.productNumET.setVisibility(View.GONE);
                holder.hasStockTV.setText("失效");
                holder.hasStockTV.setBackgroundColor(Color.parseColor("#cccccc"));
                holder.hasStockTV.setVisibility(View.VISIBLE);
            } else {
                // A positive limitQty is shown as a per-order limit label. A value of 0 or less
                // means no limit, matching the checks in modifyListNumber and goSubmit.
                if (currentProductList.get(position).getLimitQty() > 0) {
                    holder.hasStockTV.setVisibility(View.VISIBLE);
                    holder.hasStockTV.setText("限购" + currentProductList.get(position).getLimitQty() + "件");
                } else {
                    holder.hasStockTV.setVisibility(View.INVISIBLE);
                }

                holder.productNumET.setVisibility(View.VISIBLE);
                holder.productNumET.setText(currentProductList.get(position).getNumber() + "");

            }

            String tempImgUrl = currentProductList.get(position).getPic();
            // Relative paths get the server domain before /Upload and the size prefix in place of
            // the {0} placeholder, so /Upload/a/{0}b.jpg becomes the domain plus
            // /Upload/a/T175X228_b.jpg.
            if (!tempImgUrl.contains("http")) {
                tempImgUrl = tempImgUrl.replace("/Upload",
                        MyApplication.getMyApplication().getServerDoMain() + "/Upload");
                tempImgUrl = tempImgUrl.replace("{0}", "T175X228_");
            }
            imageLoader.displayImage(tempImgUrl, holder.productImg, options, animateFirstListener);

            // A new listener is set on each bind, so the click uses the position from this bind.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View clickedView) {
                    int pId = currentProductList.get(position).getId();
                    Intent intent = new Intent(SearchResultActivity.this, ProductDetailActivity.class);
                    intent.putExtra("pId", pId);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's views in the convertView tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView productImg;
        EditText productNumET;
        TextView productTitleTV;
        TextView productPriceTV; //现价价格
        TextView standardTV;
        TextView hasStockTV;
        TextView discountTV;
        TextView productOldPriceTV; //原价价格
        TextView textFavo;
    }

    /**
     * Applies a typed quantity to the product at index, checks it against stock first and then the
     * purchase limit, and recomputes the totals bar. Text that does not parse, including empty
     * text, counts as 0.
     */
    private void modifyListNumber(String number, int index, EditText editText) {
        if (index < currentProductList.size()) {
            Product target = currentProductList.get(index);
            int num = 0;
            try {
                num = Integer.parseInt(number);
            } catch (Exception e) {
            }
            // Above stock, the field is reset to 0 with the cursor at the end. That setText fires
            // the watcher again, which stores 0 and recomputes the totals, so with stock 5, typing
            // 7 leaves the row at 0.
            if (num > target.getStockcount()) {
                PromptManager.showMyToast(SearchResultActivity.this, "库存剩余 (" + target.getStockcount() + ") 件！");
                editText.setText("0");     //操作重新加载界面购物车数目

                Editable etext = editText.getText();
                int position = etext.length();
                Selection.setSelection(etext, position);
            } else {
                // A limit of 0 or less means no limit. With a limit of 3, typing 3 is kept and
                // typing 4 is reset to 0 below.
                if (target.getLimitQty() <= 0 || num <= target.getLimitQty()) {
                    target.setNumber(num);
                    currentProductList.set(index, target);

                    allPrice = 0;
                    allProductNum = 0;
                    currentProductList.get(index).setNumber(num);

                    // The count is summed over every row, not just the edited one, so rows holding
                    // 2 and 3 give 5 pieces.
                    for (int i = 0; i < currentProductList.size(); i++) {
                        Product product = currentProductList.get(i);
                        allProductNum += product.getNumber();
                    }

                    // The cart bar is shown once any quantity is set; nothing in this method hides
                    // it again.
                    if (allProductNum > 0) {
                        shopCartBar.setVisibility(View.VISIBLE);
                    }

                    // MoneyUtils works out the total for the whole list, which is rounded half up
                    // to 2 decimals for display, so 12.346 shows as 12.35.
                    allPrice = MoneyUtils.getAllPayMoney(currentProductList);
                    float allProductPrice = new BigDecimal(allPrice).setScale(2, BigDecimal.ROUND_HALF_UP)
                            .floatValue();
                    goodsPrice.setText(String.format("%.2f", allProductPrice) + "元");
                    goodsCount.setText(allProductNum + " 件");
                } else {
                    PromptManager.showMyToast(SearchResultActivity.this, "商品单次限购数量为(" + target.getLimitQty() + ")！");
                    editText.setText("0");

                    Editable etext = editText.getText();
                    int position = etext.length();
                    Selection.setSelection(etext, position);
                }
            }
        }

    }


    /**
     * Opens the product detail screen with the tapped row's product id.
     */
    private class GVItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int pId = currentProductList.get(position).getId();
            Intent intent;
            intent = new Intent(SearchResultActivity.this, ProductDetailActivity.class);
            intent.putExtra("pId", pId);
            startActivity(intent);
            LogUtil.info("pId=2==去详情====" + pId);

        }
    }


    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        if (!isLoading) {
            // Load-more is switched off while the request runs, and the result handlers turn it
            // back on.
            mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
            // Posting the work lets this callback return first. The footer is marked complete
            // right after the requests start, before their replies arrive.
            mPullToRefreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both page counters advance; both searches read `start`, which a new sort or
                    // a pull-down resets to 1.
                    jingNum += 1;
                    start += 1;
                    isUpload = true;
                    if (!(searchKey.equals(""))) {
                        getSeaviceSearchProductList(searchKey, orderby);
                    }
                    if (numKey != 0) {
                        // Themed pages also set isLoading, so further pulls are ignored until that
                        // reply arrives.
                        isLoading = true;
                        upLoad();
                    }

                    mPullToRefreshView.onFooterRefreshComplete();
                }
            }, 1);
        } else {
            // A pull while a themed page is loading just closes the footer.
            mPullToRefreshView.onFooterRefreshComplete();
        }

    }

    /**
     * Requests the themed page numbered start, which onFooterRefresh has already raised.
     */
    private void upLoad() {
        getSeaviceJingProductList(orderby, numKey, start, 10);
    }


    /**
     * A pull-down reloads page 1 in the current order for whichever mode is active. It also
     * re-enables load-more after an end-of-results pull turned it off.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                start = 1;
                if (!(searchKey.equals(""))) {
                    getSeaviceSearchProductList(searchKey, orderby);
                }
                if (numKey != 0) {
                    getSeaviceJingProductList(orderby, numKey, 1, 10);
                }
                mPullToRefreshView.onHeaderRefreshComplete();
                mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
            }
        }, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter_edit:
                // Tapping the search box opens the search screen and closes this one, so a new
                // search starts a new result screen.
                startActivity(new Intent(this, SearchActivity.class));
                finish();
                break;
            case R.id.head_gobackTV:
                numKey = 0;
                finish();
                break;
            case R.id.noGoodsGoShop:
                finish();
                // After finishing, posts a Type carrying 999 on the default EventBus; what that
                // triggers is up to its subscribers.
                EventBus.getDefault().post(new Type(999));
                break;
            case R.id.reLoaded:
                // Retry follows the same keyword-before-theme order as getSearchKey. A keyword
                // retry keeps the current start and order, while a theme retry asks for page 1.
                if (!(searchKey.equals(""))) {
                    getSeaviceSearchProductList(searchKey, orderby);
                    break;
                }
                //精品搜索，有numKey
                if (numKey != 0) {
                    getSeaviceJingProductList(orderby, numKey, 1, 10);
                }
                break;
            case R.id.addshopcar_TV:
                goSubmit(null);
                break;
            case R.id.textRankSale:
                saleNumber(null);
                break;
            case R.id.textRankPrice:
                priceClick(null);
                break;
            case R.id.textRankTime:
                newProduct(null);
                break;
            case R.id.textRankImage:
                bigImage(null);
                break;
            case R.id.imageViewProductBar:
                Intent intent = new Intent(SearchResultActivity.this, ShoppingCartSingleActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Routes every clickable view to onClick. The views must already be looked up by initView,
     * which calls this method.
     */
    protected void initSetListener() {
        mClearEditText.setOnClickListener(this);
        noGoodsAgain.setOnClickListener(this);
        reLoadNet.setOnClickListener(this);
        imageViewProductBar.setOnClickListener(this);

        textRankSale.setOnClickListener(this);
        textRankPrice.setOnClickListener(this);
        textRankTime.setOnClickListener(this);
        textRankImage.setOnClickListener(this);

        productToPayTV.setOnClickListener(this);//结算
        head_gobackTV.setOnClickListener(this);
    }

    /**
     * Fades an image in only the first time its URI loads in this process. The static synchronized
     * list is shared by every adapter and grows by one entry per new URI.
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap is skipped, so a failed load is not recorded and can still fade in on
            // a later success.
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

}
