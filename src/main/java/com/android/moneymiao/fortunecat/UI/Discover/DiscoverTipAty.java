/*
 * Shows one discovery tip: its HTML body in a WebView above a list of the stocks it names, with
 * live quotes. The codes arrive as one dash-separated extra and are split once. While the screen
 * is started, a Timer fires every 5 seconds; its background task posts message 1 to the
 * main-thread Handler, and that handler runs requestStockData. Each round sends one quote request
 * per code, gathers the parsed StockBeans, sorts them by change percentage and swaps the result
 * into the adapter. A row tap opens StockWebAty, and each row's follow button adds the stock to or
 * removes it from the DataCenter focus list, then syncs through NetworkUtil.
 */
package com.android.moneymiao.fortunecat.UI.Discover;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Web.StockWebAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class DiscoverTipAty extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener {
    private WebView webView;
    private ListView listView;

    private String content;
    private String stocks;
    private String title;

    private String[] stockCodeArray;
    /**
     * This is the list on screen. It is replaced whole at the end of each complete quote round and
     * never edited in place.
     */
    private ArrayList<StockBean> stockDataArrayList = new ArrayList<>();
    StockListAdapter stockListAdapter;

    /**
     * The timer is non-null only while polling, and loadtimer relies on that null check to avoid
     * starting a second timer.
     */
    private Timer timer = null;

    /**
     * The Handler is built with no Looper argument on the activity's thread, so handleMessage runs
     * on the main thread, where the requests and list updates are started.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:             // 定时刷新股票行情
                    requestStockData(stockCodeArray);
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_tip_aty);
    }

    @Override
    protected void loadIntentData() {
        content = getIntent().getStringExtra("content");
        stocks = getIntent().getStringExtra("stocks");
        title = getIntent().getStringExtra("title");
        // A value such as "600535-000001" yields two codes. initView reads title and content, so
        // it depends on this method having run first.
        stockCodeArray = stocks.split("-");
    }

    @Override
    protected void initView() {
        super.initView();

        tv_title.setText(title);
        btn_nav_right.setVisibility(View.INVISIBLE);
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
        // With no base URL given, the HTML string is rendered as given, decoded as UTF-8.
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

        listView = (ListView) findViewById(R.id.listView);
        stockListAdapter = new StockListAdapter();
        listView.setAdapter(stockListAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling runs only while the screen is shown. onStop cancels the timer and nulls it, so
        // the next onStart starts a new one.
        loadtimer();
    }

    @Override
    protected void onStop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled again in case it is still set. After onStop this does nothing,
        // because the timer is already null.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void loadtimer() {
        if (timer == null) {
            timer = new Timer();
            // With a delay of 0 and a period of 5000 ms, the first round runs right away and then
            // repeats every 5 s. The task runs on the Timer's own thread, so it only posts a
            // message instead of touching views or starting requests itself.
            timer.schedule(new TimerTask() {    // Task类
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }, 0, 5000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the sorted list that the adapter shows, so it matches the row that was
        // tapped.
        StockBean stock = stockDataArrayList.get(position);
        Intent i_stockweb = new Intent(this, StockWebAty.class);
        i_stockweb.putExtra("stockName", stock.getName());
        i_stockweb.putExtra("stockCode", stock.getCode());
        startActivity(i_stockweb);
    }

    // 逐个向新浪行情接口请求股票信息，全部返回后排序刷新列表
    private void requestStockData(String[] stockCodeArray) {

        // Each round fills a new list of its own, which the adapter gets once it is full, so a late
        // reply of an earlier round cannot join it. Responses are appended in arrival order, not
        // request order. If any request fails, the round never reaches the full count and no
        // refresh is triggered.
        final ArrayList<StockBean> roundList = new ArrayList<StockBean>();

        for (int i = 0; i < stockCodeArray.length; i++) {
            String URL = Config.SINASTOCKURL;
            // Codes beginning with 6 use the s_sh prefix and all others use s_sz, so 600535
            // requests SINASTOCKURL + s_sh600535.
            if (stockCodeArray[i].startsWith("6")) {
                URL += "s_sh" + stockCodeArray[i];
            } else {
                URL += "s_sz" + stockCodeArray[i];
            }

            // The index is copied into a final so that each callback labels its bean with the code
            // it asked for, whatever order the replies arrive in.
            final int index = i;
            OkHttpUtils
                    .get()
                    .url(URL)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(DiscoverTipAty.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String[] stockArgsArray = response.split(",");
                            // [var hq_str_s_sh600535="天士力","25.35","-0.39","-1.52","235723","59588";]
                            // A reply with fewer fields, as for an unknown or delisted code, is
                            // skipped.
                            if (stockArgsArray.length < 4) {
                                return;
                            }

                            // The text between the first pair of double quotes in field 0 is the
                            // stock name.
                            String stockName = stockArgsArray[0].split("\"")[1];

                            DecimalFormat format = new DecimalFormat("0.00");
                            // The price is reformatted to two decimals, so 25.3 shows as 25.30.
                            // Field 3 is kept as raw percentage text such as -1.52, and field 2 is
                            // not used.
                            String stockPrice = format.format(new BigDecimal(stockArgsArray[1]));
                            String stockPercentage = stockArgsArray[3];

                            //封装StockBean对象
                            StockBean stock = new StockBean(stockCodeArray[index], stockName, stockPrice, stockPercentage);
                            roundList.add(stock);
                            // Completion is counted rather than tracked per code, so the round
                            // ends once as many beans have arrived as codes were requested.
                            if (roundList.size() == stockCodeArray.length) {
                                // 降序排列
                                StockBeanComparator comparator = new StockBeanComparator();
                                Collections.sort(roundList, comparator);

                                stockDataArrayList = roundList;
                                stockListAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    private class StockBeanComparator implements Comparator<StockBean> {

        // 降序排列
        public int compare(StockBean bean1, StockBean bean2) {
            // The difference of the percentages times 100 is truncated to int. For bean1 -1.52 and
            // bean2 2.10 it gives 210 − (−152) = 362, which is positive, so the 2.10 stock sorts
            // first. Gaps under 0.01 compare as equal.
            return (int) (Float.parseFloat(bean2.getPercentage()) * 100 - Float.parseFloat(bean1.getPercentage()) * 100);
        }
    }

    private class StockListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stockDataArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return stockDataArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final StockBean stockBean = (StockBean) getItem(i);

            View returnView;
            ViewHolder viewHolder;
            if (view == null){
                returnView = LayoutInflater.from(DiscoverTipAty.this).inflate(R.layout.discover_tip_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.stockName = (TextView) returnView.findViewById(R.id.tv_stockName);
                viewHolder.stockCode = (TextView) returnView.findViewById(R.id.tv_stockCode);
                viewHolder.stockPrice = (TextView) returnView.findViewById(R.id.tv_stockPrice);
                viewHolder.stockPercentage = (TextView) returnView.findViewById(R.id.tv_stockPercentage);
                viewHolder.focusButton = (Button) returnView.findViewById(R.id.bt_focus);
                returnView.setTag(viewHolder);
            }else {
                returnView = view;
                viewHolder = (ViewHolder) returnView.getTag();
            }

            viewHolder.stockName.setText(stockBean.getName());
            String codePrefix;
            // This uses the same rule as the quote URL: codes beginning with 6 get SH, and all
            // others get SZ.
            if (stockBean.getCode().startsWith("6")) {
                codePrefix = "SH";
            }else {
                codePrefix = "SZ";
            }
            viewHolder.stockCode.setText(codePrefix + stockBean.getCode());
            viewHolder.stockPrice.setText(stockBean.getPrice() + "元");
            String percentageStr = stockBean.getPercentage();
            viewHolder.stockPercentage.setText(percentageStr + "%");

            // Text starting with a minus sign gets the green background, and any other value,
            // including 0.00, gets the red one.
            if (percentageStr.startsWith("-")){
                viewHolder.stockPercentage.setBackgroundResource(R.drawable.textview_radius_green);
            }else {
                viewHolder.stockPercentage.setBackgroundResource(R.drawable.textview_radius_red);
            }
            //显示关注color
            if (DataCenter.sharedInstance().containsStock(stockBean) == -1) {
                // A containsStock result of -1 shows the +关注 state, and any other result shows the
                // stock as followed.
                viewHolder.focusButton.setText("+关注");
                viewHolder.focusButton.setTextColor(Color.rgb(0, 93, 185));
            } else {
                viewHolder.focusButton.setText("√已关注");
                viewHolder.focusButton.setTextColor(Color.RED);
            }

            // The listener is reset on every getView so that a recycled button acts on this row's
            // stockBean.
            viewHolder.focusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Button button = (Button) view;
                    String buttonText = button.getText().toString();
                    // The toggle depends on the button's current text, not on a fresh DataCenter
                    // check. Following calls insertFocusStockTop and unfollowing calls
                    // removeFocusStock, and both then call update_substocks.
                    if (buttonText.equals("+关注")) {
                        button.setText("√已关注");
                        button.setTextColor(Color.RED);
                        DataCenter.sharedInstance().insertFocusStockTop(stockBean);
                        NetworkUtil networkUtil = new NetworkUtil(DiscoverTipAty.this);
                        networkUtil.update_substocks();
                    } else {
                        button.setText("+关注");
                        button.setTextColor(Color.rgb(0, 93, 185));
                        DataCenter.sharedInstance().removeFocusStock(stockBean);
                        NetworkUtil networkUtil = new NetworkUtil(DiscoverTipAty.this);
                        networkUtil.update_substocks();
                    }
                }
            });
            return returnView;
        }

        /**
         * The holder caches one stock row's child views and is stored as that row's tag.
         */
        class ViewHolder{

            TextView stockName;
            TextView stockCode;
            TextView stockPrice;
            TextView stockPercentage;
            Button focusButton;
        }
    }
}
