/*
 * A search screen with a keyword box, a grid of hot keywords and a list of past keywords. Hot
 * keywords are fetched from SearchEngine only while GloableParams.hotSearchList is still null, and
 * are then cached there. Past keywords are SearchKey rows stored through xUtils DbUtils. initView
 * rebuilds the history list from the database, newest first, each time it runs: from init, from
 * onResume, after clearKey, and when hot keywords arrive. Typing and submitting a keyword, tapping
 * a hot keyword and tapping a history entry all end in searchKey, which records the keyword, trims
 * the history, opens SearchResultActivity and finishes this screen.
 */
package com.ds365.order.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ds365.order.GloableParams;
import com.ds365.order.R;
import com.ds365.order.bean.SearchKey;
import com.ds365.order.engine.SearchEngine;
import com.ds365.order.util.BeanFactory;
import com.ds365.order.util.MyApplication;
import com.ds365.order.util.PromptManager;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private String[] hotNames, historyNames;
    private ArrayList<String> historyTemp;
    private HistoryAdapter historyAdapter;

    private EditText seachkeywordET;
    private ListView historyListView;

    private RelativeLayout noHistoryListView;
    private TextView historyTV;
    private TextView searchOkTV;
    private ImageView search_xIV;
    private TextView search_del_TV;
    private int currentPage = 0;
    private static SearchActivity searchActivity;
    private boolean isHomeS;

    /**
     * Creates a static instance with new on the first call and returns that same object on later
     * calls; onCreate never assigns this field.
     */
    public static SearchActivity getInstanse() {
        if (searchActivity == null) {
            searchActivity = new SearchActivity();
        }
        return searchActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setContentView and init come before super.onCreate because init looks up views by id and
        // needs the layout in place.
        setContentView(R.layout.activity_search);
        init();
        super.onCreate(savedInstanceState);
        // The analytics event is sent only when the configured interface address contains this
        // host.
        if (MyApplication.getMyApplication().getInterfaceAddress().contains("http://api.order-service.example")) {
            StatService.onEvent(MyApplication.CONTEXT, "点击搜索框", GloableParams.USERID + " ", 1);
        }

    }

    /**
     * Each initView call schedules one more delayed keyboard task on this single timer.
     */
    Timer timerET = new Timer();


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // On a touch down that reaches the activity, the soft keyboard of the focused view is
        // hidden; the focus and window-token checks skip this when nothing holds focus.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null
                    && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void initCreate() {
        // Reads the display size and stores its width in pixels in GloableParams.WINDOW_WIDTH for
        // use elsewhere.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // 取得分辩率
        GloableParams.WINDOW_WIDTH = metrics.widthPixels;
    }


    private ImageView backImageView;

    /**
     * Binds the views and wires the clear icon, the back button and the text watcher. It loads hot
     * keywords from the cache or the server and registers this activity with MyApplication.
     */
    private void init() {


        backImageView = (ImageView) findViewById(R.id.title_bar_menu_btn);
        noHistoryListView = (RelativeLayout) findViewById(R.id.no_History_ListView);
        historyListView = (ListView) findViewById(R.id.history_ListView);
        seachkeywordET = (EditText) findViewById(R.id.seach_keyword);
        search_xIV = (ImageView) findViewById(R.id.search_x);
        search_del_TV = (TextView) findViewById(R.id.search_del_TV1);

        searchOkTV = (TextView) findViewById(R.id.searchImageButton);
        initSetListener();
        // The clear icon stays hidden until the text changes.
        search_xIV.setVisibility(View.GONE);

        // 文本框改变时实现监听事件
        seachkeywordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Any edit, including one made in code, shows the clear icon, which is why onClick
                // hides it again after searchDelete.
                search_xIV.setVisibility(View.VISIBLE);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // With cached hot keywords, a single initView fills both lists.
        if (GloableParams.hotSearchList != null) {
            hotNames = GloableParams.hotSearchList;
            initView();
        } else {
            // Without a cache, the history is drawn first with no hot grid because hotNames is
            // still null; a successful fetch fills the cache and runs initView again. A null
            // result leaves the grid empty and the cache unset, so the next opening of the screen
            // tries again.
            initView();
            // 热门搜索关键字取一次，存入GloableParams，以后打开搜索页直接使用
            new MyHttpTask<Integer>() {
                @Override
                protected Object doInBackground(Integer... params) {
                    return BeanFactory.getImpl(SearchEngine.class).getServiceSearchKeyList();
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if (result != null) {
                        GloableParams.hotSearchList = ((List<String>) result).toArray(new String[0]);
                        hotNames = GloableParams.hotSearchList;
                        initView();
                    }
                }
            }.executeProxy();
        }

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.finish();
            }
        });

        // Registers this activity in both MyApplication lists.
        MyApplication.addActivity(this);
        MyApplication.addOneKeyDownActivities(this);
    }

    /**
     * Rebuilds historyTemp from all stored SearchKey rows. It switches between the empty
     * placeholder and the list, attaches a fresh adapter and sets up the hot grid when hotNames is
     * present. It then focuses the keyword box and schedules the keyboard task.
     */
    @Override
    protected void initView() {

        // 从数据库中取出数据进行处理
        historyTemp = new ArrayList<String>();
        DbUtils db = DbUtils.create(MyApplication.CONTEXT);
        try {
            keyHistoryList = db.findAll(SearchKey.class);
            if (keyHistoryList != null) {
                for (int i = 0; i < keyHistoryList.size(); i++) {
                    historyTemp.add(keyHistoryList.get(i).getKey());
                }
            }
        } catch (DbException e1) {
            // A database error is only logged, and the screen continues with an empty history.
            e1.printStackTrace();
        }
        if (historyTemp.size() > 0) {
            noHistoryListView.setVisibility(View.GONE);
            historyListView.setVisibility(View.VISIBLE);
        } else {
            noHistoryListView.setVisibility(View.VISIBLE);
            historyListView.setVisibility(View.GONE);
        }

        View footer = LayoutInflater.from(this).inflate(R.layout.listview_footview, null);
        TextView footView = (TextView) footer.findViewById(R.id.search_del_TV1);

        // Reverses the order returned by findAll so the last row is shown first; rows a, b, c
        // become c, b, a.
        Collections.reverse(historyTemp);
        historyNames = historyTemp.toArray(new String[0]);
        historyAdapter = new HistoryAdapter();
        // initView runs many times, so the footer is added only when the list has none yet.
        if (historyListView.getFooterViewsCount() == 0) {
            historyListView.addFooterView(footer);
        }
        historyListView.setDividerHeight(0);
        historyListView.setAdapter(historyAdapter);
        // 热门搜索关键字，点击即搜索
        if (hotNames != null) {
            GridView hotGridView = (GridView) findViewById(R.id.hot_GridView);
            hotGridView.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_search_item, R.id.tv_search_title_item, hotNames));
            hotGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The grid position indexes straight into hotNames, which the grid adapter
                    // also shows.
                    searchKey(hotNames[arg2]);
                }
            });
        }


        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 清除历史记录
                clearKey(null);
            }
        });

        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int arg2, long arg3) {
                // A position with no entry in historyNames, such as one outside the array, throws,
                // and the exception is ignored.
                try {
                    searchKey(historyNames[arg2]);
                } catch (Exception e) {
                }
            }
        });
        setLinstener();
        // About 350 ms later, on the timer's thread, the soft keyboard is requested for the
        // keyword box, but only when isHomeS is true.
        timerET.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isHomeS) {
                    InputMethodManager inputManager = (InputMethodManager) seachkeywordET
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(seachkeywordET, 0);
                }
            }
        }, 350);
        seachkeywordET.requestFocus();
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void refreshData() {

    }


    /**
     * The search button runs the typed query. The clear icon blanks the box, then hides itself and
     * keeps the box focusable.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchImageButton:
                searchBTOK();
                break;
            case R.id.search_x:
                searchDelete(null);
                search_xIV.setVisibility(View.GONE);
                seachkeywordET.setFocusable(true);
                break;
            default:
                break;
        }
    }

    List<SearchKey> keyHistoryList;

    /**
     * Puts a single space in the box; searchBTOK trims input, so a space alone counts as blank.
     */
    public void searchDelete(View view) {
        seachkeywordET.setText(" ");
    }

    // 清除全部历史记录
    public void clearKey(View view) {
        DbUtils db = DbUtils.create(this);
        try {
            db.deleteAll(SearchKey.class);
            historyNames = new String[]{};
            historyAdapter.notifyDataSetChanged();
            initView();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void searchBTOK() {
        // Trimmed text is checked; for example, "  " becomes "" and StringUtils.isBlank makes it
        // show the empty-search toast.
        String seachkeywordStr = seachkeywordET.getText().toString().trim();
        if (StringUtils.isBlank(seachkeywordStr)) {// 查询为空
            PromptManager.showMyToast(SearchActivity.this, "搜索内容不能为空");
        } else {

            searchKey(seachkeywordStr);
        }
    }

    // 把搜索的词放到历史纪录里
    private void searchKey(String searchKey) {
        DbUtils db = DbUtils.create(this);
        SearchKey key = new SearchKey();
        try {
            SearchKey entity = db.findFirst(Selector.from(SearchKey.class).where("key", "=", "" + searchKey));
            if (entity == null) {
                key.setKey(searchKey);
                db.save(key);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        try {
            keyHistoryList = db.findAll(SearchKey.class);
            // After a save, 11 rows trigger deleting row 0, leaving 10. Only one row is removed
            // per call.
            if (keyHistoryList != null && keyHistoryList.size() > 10) {
                db.delete(keyHistoryList.get(0));
                keyHistoryList.remove(0);
            }
            if (keyHistoryList != null) {
                historyTemp.clear();
                for (int i = 0; i < keyHistoryList.size(); i++) {
                    historyTemp.add(keyHistoryList.get(i).getKey());
                }
            } else {
                // A null result from findAll hides the clear-history text.
                search_del_TV.setVisibility(View.GONE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Same newest-first ordering as initView, applied before the adapter is notified.
        Collections.reverse(historyTemp);
        historyNames = historyTemp.toArray(new String[0]);
        if (historyAdapter == null) {
            historyAdapter = new HistoryAdapter();
        }
        historyAdapter.notifyDataSetChanged();
        seachkeywordET.setText("");

        // The keyword goes to SearchResultActivity under the extra "searchKey". This screen
        // finishes, so returning does not come back to it.
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("searchKey", searchKey);
        startActivity(intent);
        finish();

    }


    /**
     * Each time the screen returns to the front, the clear icon is hidden and the history and hot
     * grid are rebuilt.
     */
    @Override
    public void onResume() {
        super.onResume();
        search_xIV.setVisibility(View.GONE);
        seachkeywordET.setFocusable(true);
        initView();
    }

    protected void setLinstener() {
        searchOkTV.setOnClickListener(this);

    }

    protected void initSetListener() {
        search_xIV.setOnClickListener(this);
    }

    /**
     * Reads the historyNames field each time it is queried, so replacing that array and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null array is treated as an empty list.
            return historyNames == null ? 0 : historyNames.length;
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
            // Rows are inflated once and reused through the tag holder; only the text changes on
            // reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(SearchActivity.this, R.layout.activity_search_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_search_title_item);
                holder.title.setTag(position);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(historyNames[position] + "");
            return convertView;
        }

    }

    static class ViewHolder {
        TextView title;
    }


}
