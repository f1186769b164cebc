/*
 * A screen for picking which products of an order to return. initCreate reads an order id and an
 * OrderInfo from the intent and, when both are present, fetches the order detail from
 * MyCentreEngine in the background. The detail's product list feeds a ListView whose rows toggle
 * entries in a parallel boolean array, flags. goNextReturnGoods collects the flagged products,
 * sets each one's stock count to its ordered number, and passes them with both OrderInfo objects
 * to ReturnGoodsOkActivity. Rows whose product type is 2 are marked selected when they are drawn
 * and cannot be toggled.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.OrderInfo;
import com.ds365.order.bean.Product;
import com.ds365.order.engine.MyCentreEngine;
import com.ds365.order.manager.BottomManager;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 退货确认选择商品列表
 */
public class SeleteGoodsActivity extends BaseActivity {

    /**
     * 选择商品ListView
     */
    private ListView productLv;

    /**
     * 点击选取退货商品Flag
     */
    private boolean[] flags;
    /**
     * 查看商品详情IV
     */
    private ImageView lookProductIV;

    /**
     * 当前列表商品List
     */
    private List<Product> currentProductList;

    /**
     * The OrderInfo received from the previous screen, passed on unchanged to the next one.
     */
    private OrderInfo preOrderInfo;

    /**
     * 订单id
     */
    private int orderId;

    /**
     * Sets the layout, initialises the shared bottom bar for this screen, then reads the intent
     * and starts the fetch.
     */
    @Override
    protected void initCreate() {
        setContentView(R.layout.selete_goods_activity);
        BottomManager.getInstanse().init(this);
        getPreData();
    }


    /**
     * 软键盘隐藏
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 前面界面传过来的数据
     */
    private void getPreData(){

        try {
            // A missing id defaults to -1, which the check below rejects; an id of 0 is accepted.
            orderId = getIntent().getIntExtra("orderId", -1);
            preOrderInfo = (OrderInfo) getIntent().getSerializableExtra("orderInfo");
        }catch (Exception e){
            e.fillInStackTrace();
        }

        // Both the id and the OrderInfo must be present, or only an error toast is shown and the
        // list stays empty.
        if(orderId>=0&&preOrderInfo!=null){
            getServiceOrderDetail();
        }else{
            PromptManager.showMyToast(SeleteGoodsActivity.this,"订单信息错误，请返回重试");
        }
    }




    /**
     * 获取服务订单详情
     */
    private void getServiceOrderDetail() {

        // A progress dialog covers the request and is closed in onPostExecute whatever the
        // outcome.
        new MyHttpTask<Integer>() {
            @Override
            protected void onPreExecute() {
                PromptManager.showCommonProgressDialog(SeleteGoodsActivity.this);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Integer... params) {
                MyCentreEngine engine = BeanFactory.getImpl(MyCentreEngine.class);
                return  engine.getServiceOrderDetail(GloableParams.USERID, orderId, GloableParams.SUPPLIERID);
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
                        PromptManager.showMyToast(SeleteGoodsActivity.this,"获取定单信息失败");
                    }
                } else {
                    // A null result is reported as a busy network.
                    PromptManager.showMyToast(SeleteGoodsActivity.this,"网络连接繁忙,请稍后再试！！！");
                }
            }




        }.executeProxy(orderId);

    }




    /**
     * The fetched order detail, which supplies the product list and is also forwarded to
     * ReturnGoodsOkActivity.
     */
    private OrderInfo ordereDetail;

    /**
     * 订单详情初始化
     * @param ordereDetail
     */
    protected void initDate(OrderInfo ordereDetail){

        // flags gets one slot per product. An empty product list attaches no adapter and leaves
        // flags null.
        currentProductList  = ordereDetail.getProductlist();
        if(currentProductList.size()>0){
            flags = new boolean[currentProductList.size()];
            productLv.setAdapter(new ProductLVAdapter());
        }

    }


    @Override
    protected void initView() {


        ImageView myiv = (ImageView)findViewById(R.id.my);
        myiv.setBackgroundResource(R.drawable.bar_mycenter_selected);
        productLv = (ListView)findViewById(R.id.product_list);


        MyApplication.addActivity(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshData() {

    }

    /**
     * Closes the screen with the backward transition animation.
     */
    public void goBack(View view) {
        finish();
        overridePendingTransition(R.anim.tran_pre_in, R.anim.tran_pre_out);
    }



    /**
     * 进入退货提交页面
     * @param view
     */
    public void goNextReturnGoods(View view) {

        ArrayList<Product> returnGoodsList = new ArrayList<Product>();
        // When the product list was never loaded, the loop runs zero times and the empty-selection
        // toast is shown.
        for(int i=0;currentProductList!=null&&i<currentProductList.size();i++){
            if(flags[i]) {
                // The full ordered quantity becomes the stock count of each product chosen for
                // return.
                currentProductList.get(i).setStockcount(currentProductList.get(i).getNumber());
                returnGoodsList.add(currentProductList.get(i));
            }
        }

        if(returnGoodsList.size()==0){
            PromptManager.showMyToast(SeleteGoodsActivity.this,"你还没有选择商品");
        }else {
            Intent intent = new Intent(this, ReturnGoodsOkActivity.class);
            intent.putExtra("orderInfo", preOrderInfo);
            intent.putExtra("productList", returnGoodsList);
            intent.putExtra("ordereDetail", ordereDetail);
            startActivity(intent);
            overridePendingTransition(R.anim.tran_next_in, R.anim.tran_next_out);
        }
    }

    /**
     * 适配器
     */
    private class ProductLVAdapter extends BaseAdapter {

        /**
         * One builder shared by all rows and cleared before each use.
         */
        StringBuilder standSB = new StringBuilder();
        private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

        /**
         * The display options are built when the adapter is created, before any row is drawn.
         */
        public ProductLVAdapter(){
            initImageLoader();
        }

        @Override
        public int getCount() {
            return currentProductList ==null?0: currentProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * 商品图片、商品标题、价格、数量、规格、选择按钮
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(), R.layout.seletegoods_list_item, null);
                holder.productImg = (ImageView) convertView.findViewById(R.id.item_productImage_IV);
                holder.productTitleTV = (TextView) convertView.findViewById(R.id.payment_item_prodName_text);
                holder.productPriceTV = (TextView) convertView.findViewById(R.id.payment_item_prodPrice_text);
                holder.productNumTV = (TextView) convertView.findViewById(R.id.productNumValue);
                holder.standardTV = (TextView) convertView.findViewById(R.id.item_prodstanard_text);
                holder.SeleteImg = (ImageView) convertView.findViewById(R.id.item_right_selete_IV);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position tag lets the click handler find this row's image later with
            // findViewWithTag.
            holder.SeleteImg.setTag(position);

            holder.productTitleTV.setText(currentProductList.get(position).getName());
            holder.productPriceTV.setText("￥"+currentProductList.get(position).getSaleprice());
            holder.productNumTV.setText(currentProductList.get(position).getNumber()+"");

            // Only the first map of the standard list is used. Each entry becomes a "key:  value"
            // line, and a null value or the text "null" is shown as 无.
            if(currentProductList.get(position).getStandard()!=null && currentProductList.get(position).getStandard().get(0).size()>0) {
                Map<String, String> map =currentProductList.get(position).getStandard().get(0);
                standSB.delete(0, standSB.length());
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    String key = (String) entry.getKey();
                    String val = (String) entry.getValue();
                    if(val==null||"null".equals(val)){
                        val = "无";
                    }
                    standSB.append(key + ":  " + val+"\n");
                }

                // Drops the trailing newline; for example, entries 颜色=红 and 尺寸=null give "颜色:
                // 红\n尺寸:  无". The same text is saved on the product through setNativeStand.
                holder.standardTV.setText(""+standSB.substring(0,standSB.length()-1));
                currentProductList.get(position).setNativeStand(""+standSB.substring(0,standSB.length()-1));
            }else{
                holder.standardTV.setText("规格：无");
                currentProductList.get(position).setNativeStand("规格：无");
            }

            //选中状态图片设置
            if(flags[position]||currentProductList.get(position).getProducttype()==2) {
                flags[position] = true;
                holder.SeleteImg.setImageResource(R.drawable.green_icon);
            }else{
                holder.SeleteImg.setImageResource(R.drawable.gray_icon);
            }

            // A picture path without "http" gets the server domain in front and "{0}" replaced by
            // a size token; for example, "/p/{0}a.jpg" becomes domain + "/p/T175X228_a.jpg".
            String tempImgUrl = currentProductList.get(position).getPic()+"";
            if (!tempImgUrl.contains("http")) {
                tempImgUrl = MyApplication.getMyApplication().getServerDoMain() + tempImgUrl;
                tempImgUrl = tempImgUrl.replace("{0}", "T175X228_");
            }

            imageLoader.displayImage(tempImgUrl, holder.productImg, options, animateFirstListener);
            //点击操作
            holder.SeleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles the flag and swaps the gray and green icons for the row that has
                    // this position as its tag; type 2 rows ignore clicks.
                    if(currentProductList.get(position).getProducttype()!=2){

                        ImageView seleteImg = (ImageView) productLv.findViewWithTag(position);
                        if (flags[position]) {
                            seleteImg.setImageResource(R.drawable.gray_icon);
                            flags[position] = !flags[position];
                        } else {
                            seleteImg.setImageResource(R.drawable.green_icon);
                            flags[position] = flags[position] ? false : true;
                        }
                    }
                }
            });


            return convertView;
        }
    }

    /**
     * Holds one row's views so reused rows skip findViewById.
     */
    static class ViewHolder {
        ImageView productImg;
        TextView productTitleTV;
        TextView standardTV;
        TextView productPriceTV;
        TextView productNumTV;
        ImageView SeleteImg;
    }



    /**
     * Images show an error drawable for an empty or failed URI. They are cached in memory and on
     * disk, stretched to the view, decoded as RGB_565, and faded in over 1 ms.
     */
    private void initImageLoader(){

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_error)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(1))
                .build();
    }
    DisplayImageOptions options;
    /**
     * Fades an image in only the first time its URI finishes loading. The static synchronized list
     * is shared by all instances, so a URI already shown is not animated again.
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

}
