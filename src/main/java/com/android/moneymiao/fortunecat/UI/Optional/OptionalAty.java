/*
 * Shows the followed stocks with live quotes under a row of three market indexes, refreshing both
 * every five seconds while the screen is visible. A Timer posts message 1 to a Handler, which
 * starts a quote round for DataCenter's current list plus three index requests. Stock replies are
 * gathered per round and shown in DataCenter's order once all have arrived. Each index reply fills
 * its own column as soon as it comes in. The nav buttons open the search and edit screens, and
 * tapping a row opens StockWebAty for that stock.
 */
package com.android.moneymiao.fortunecat.UI.Optional;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Web.StockWebAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class OptionalAty extends BaseAty implements AdapterView.OnItemClickListener{

    /**
     * Each index column has a name, a value, a change line and a colored bar. The three sets are
     * filled by requsetExponentData for indexes 0, 1 and 2.
     */
    private TextView tv_explain_left;
    private TextView tv_exponent_left;
    private TextView tv_trend_left;
    private View lineView_left;
    private TextView tv_explain_middle;
    private TextView tv_exponent_middle;
    private TextView tv_trend_middle;
    private View lineView_middle;
    private TextView tv_explain_right;
    private TextView tv_exponent_right;
    private TextView tv_trend_right;
    private View lineView_right;
    /**
     * Holds the rows the adapter draws and the list onItemClick indexes into. In this class it is
     * reassigned only when a round completes or when the stock list is empty.
     */
    private ArrayList<StockBean> focusStockList = new ArrayList<>();
    private ListView listView;
    private FocusStockAdapter focusStockAdapter; //自定义适配器
    /**
     * Non-null only while a schedule runs. Because loadtimer checks it, onStart and loadServerData
     * can both call loadtimer and only one schedule starts.
     */
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optional_aty);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the refresh after onStop has cleared the timer.
        loadtimer();
    }

    @Override
    protected void onStop() {
        // A cancelled Timer cannot be scheduled again, so the field is cleared for the next
        // onStart to build a new one.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Acts only if the timer is still set when the activity is destroyed.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }

        super.onDestroy();
    }

    /**
     * Built as a field while the activity is constructed, so it is bound to the main thread's
     * looper and handleMessage runs there.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reloads the codes from DataCenter on every tick, so changes made on the edit
                    // screen show up here once the round's quotes are in.
                    requestStockData(DataCenter.sharedInstance().getFocusStockList());
                    // Index values are fetched on the same tick, independently of the stock round.
                    requsetExponentData();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("股票");
        // The right button opens SearchStock_Aty, and the left button opens EditOptionalAty.
        btn_nav_right.setBackgroundResource(R.drawable.search_btn);
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OptionalAty.this, SearchStock_Aty.class);
                startActivity(i);
            }
        });
        btn_nav_left.setBackgroundResource(R.drawable.optional_edit_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(OptionalAty.this, EditOptionalAty.class);
                startActivity(i);
            }
        });

        ViewGroup.LayoutParams lp_left = btn_nav_left.getLayoutParams();
        // Sizes are in dp, scaled by Config.DENSITY and truncated to whole pixels. At density 2
        // the edit button is 114 by 98 and the search button 46 by 46.
        lp_left.width = (int) (57 * Config.DENSITY);
        lp_left.height = (int) (49 * Config.DENSITY);

        btn_nav_left.setLayoutParams(lp_left);
        btn_nav_left.setGravity(Gravity.CENTER_VERTICAL);

        ViewGroup.LayoutParams lp = btn_nav_right.getLayoutParams();
        lp.width = (int) (23 * Config.DENSITY);
        lp.height = (int) (23 * Config.DENSITY);
        btn_nav_right.setLayoutParams(lp);

        tv_explain_left = (TextView) findViewById(R.id.tv_explain_left);
        tv_exponent_left = (TextView) findViewById(R.id.tv_exponent_left);
        tv_trend_left = (TextView) findViewById(R.id.tv_trend_left);
        lineView_left = findViewById(R.id.lineView_left);
        tv_explain_middle = (TextView) findViewById(R.id.tv_explain_middle);
        tv_exponent_middle = (TextView) findViewById(R.id.tv_exponent_middle);
        tv_trend_middle = (TextView) findViewById(R.id.tv_trend_middle);
        lineView_middle = findViewById(R.id.lineView_middle);
        tv_explain_right = (TextView) findViewById(R.id.tv_explain_right);
        tv_exponent_right = (TextView) findViewById(R.id.tv_exponent_right);
        tv_trend_right = (TextView) findViewById(R.id.tv_trend_right);
        lineView_right = findViewById(R.id.lineView_right);

        // The adapter reads focusStockList, which starts as an empty list, so rows appear only
        // after the first round completes.
        listView = (ListView) findViewById(R.id.listView);
        focusStockAdapter = new FocusStockAdapter();
        listView.setAdapter(focusStockAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void loadServerData() {
        super.loadServerData();
        // Also starts the refresh. If onStart already did so, timer is set and loadtimer does
        // nothing.
        loadtimer();
    }

    private void loadtimer() {
        if (timer==null) {
            timer = new Timer();
            // With delay 0 and period 5000 ms, the first tick runs at once and then one runs every
            // five seconds. The task only posts a message, so the requests are started from the
            // Handler rather than from the Timer thread.
            timer.schedule(new TimerTask() {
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
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes focusStockList, the same list the adapter draws, so the tapped row
        // matches the stock passed on. Its name and code go to StockWebAty as the extras stockName
        // and stockCode.
        StockBean stock = focusStockList.get(i);
        Intent i_stockweb = new Intent(OptionalAty.this, StockWebAty.class);
        i_stockweb.putExtra("stockName", stock.getName());
        i_stockweb.putExtra("stockCode", stock.getCode());
        startActivity(i_stockweb);
    }

    /**
     * Sends one quote request per code. Replies arrive in any order and are collected into a list
     * of this round's own. The adapter gets it only when every code of the round has answered, so
     * the shown rows stay meanwhile and a late reply cannot join a later round. A failed request
     * therefore leaves the rows unchanged for that round.
     */
    private void requestStockData(ArrayList<StockBean> focusStocks) {
        final ArrayList<StockBean> roundList = new ArrayList<StockBean>();
        // count is fixed at the start of the round, and the redraw waits until roundList reaches
        // it.
        final int count = focusStocks.size();
        // With no stocks no request goes out, so the rows are cleared here instead. Without this,
        // removing the last stock would leave it on screen.
        if (focusStocks.size()==0) {
            focusStockList = roundList;
            focusStockAdapter.notifyDataSetChanged();
        }
        for (int i = 0; i< focusStocks.size(); i++) {
            String URL = Config.SINASTOCKURL;
            // Codes starting with 6 get the s_sh prefix and all others s_sz, so 600519 asks for
            // s_sh600519 and 000001 for s_sz000001.
            if (focusStocks.get(i).getCode().startsWith("6")) {
                URL = URL + "s_sh" + focusStocks.get(i).getCode();
            } else {
                URL = URL + "s_sz" + focusStocks.get(i).getCode();
            }
            // Copied into a final local so each reply is tagged with the code it asked for,
            // whatever order the replies arrive in.
            final String code = focusStocks.get(i).getCode();
            OkHttpUtils
                    .get()
                    .url(URL)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Shows the error text in a short toast. A null message prints as
                            // null, because of the string concatenation.
                            Toast.makeText(OptionalAty.this,
                                    "" + e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String[] stockArgsArray = response.split(",");
                            // A reply without a comma adds nothing. The list then stays shorter
                            // than the round, and this round never redraws.
                            if(stockArgsArray.length>1) {
                                // The name is the text after the first double quote. Field 1 is
                                // rounded to two places, for example 12.3456 to 12.35, and field 3
                                // is taken as the percentage.
                                String stockName = stockArgsArray[0].split("\"")[1];
                                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                                String stockPrice = decimalFormat.format(new BigDecimal(stockArgsArray[1]));
                                String stockPercentage = stockArgsArray[3];

                                StockBean stock = new StockBean(code, stockName, stockPrice, stockPercentage);
                                roundList.add(stock);
                            }
                            if (roundList.size() == count) {
                                // Orders the round's beans by DataCenter's current list, matching
                                // by code, so rows keep the stored order. With stored codes 600519
                                // then 000001 and replies in reverse, the rows become 600519,
                                // 000001. Codes removed from DataCenter during the round are
                                // dropped.
                                ArrayList<StockBean> myfocusStockLsit = DataCenter.sharedInstance().getFocusStockList();
                                focusStockList = new ArrayList<>();
                                for (int i = 0; i < myfocusStockLsit.size(); i++) {
                                    for (int j = 0; j < roundList.size(); j++) {
                                        if (roundList.get(j).getCode().equals(myfocusStockLsit.get(i).getCode())) {
                                            focusStockList.add(roundList.get(j));
                                        }
                                    }
                                }
                                focusStockAdapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    private void requsetExponentData() {
        // Three fixed index queries, appended to the base URL without the s_ prefix that the stock
        // quotes use.
        String[] exponentURLs = {Config.SINASTOCKURL + "sh000001", Config.SINASTOCKURL + "sz399001", Config.SINASTOCKURL + "sz399006"};
        for (int i = 0; i< exponentURLs.length; i++) {
            // index is captured per request so each reply writes to its own column: 0 left, 1
            // middle, 2 right, whatever the arrival order. The default case is never reached,
            // because index only runs from 0 to 2.
            final int index = i;
            OkHttpUtils
                    .get()
                    .url(exponentURLs[i])
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            Toast.makeText(OptionalAty.this,
                                    "" + e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            String[] stockArgsArray = response.split(",");
                            // The name is the text after the first double quote in field 0.
                            String stockName = stockArgsArray[0].split("\"")[1];
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            // Field 3 is read as the current value and field 2 as the previous
                            // one. For example, 3010 against 3000 shows "10.00  0.33%", where the
                            // percent is the delta divided by the previous value.
                            Float currentPrice = Float.parseFloat(stockArgsArray[3]);
                            Float yestodayPrice = Float.parseFloat(stockArgsArray[2]);
                            Float deltaPrice = currentPrice - yestodayPrice;

                            switch (index) {
                                case 0:
                                    tv_explain_left.setText(stockName);
                                    // The value is shown with two decimals. The change line holds
                                    // the delta and its percentage, both to two places.
                                    tv_exponent_left.setText(String.format("%.2f", currentPrice));
                                    tv_trend_left.setText(String.format("%.2f  %.2f%%", deltaPrice, 100.0F * deltaPrice / yestodayPrice));
                                    // A zero current value means the market has not opened, so
                                    // the text formatted above is replaced here.
                                    if (currentPrice<=0) {
                                        tv_trend_left.setText("未开盘");
                                    }
                                    // A negative change colors the bar green with 0xFF5ED33E. A
                                    // zero change or a rise colors it red.
                                    if (currentPrice-yestodayPrice<0) {
                                        lineView_left.setBackgroundColor(0xFF5ED33E);
                                    } else {
                                        lineView_left.setBackgroundColor(Color.RED);
                                    }
                                    break;
                                case 1:
                                    // Same steps as case 0, applied to the middle column.
                                    tv_explain_middle.setText(stockName);
                                    tv_exponent_middle.setText(String.format("%.2f", currentPrice));
                                    tv_trend_middle.setText(String.format("%.2f  %.2f%%", deltaPrice, 100.0F * deltaPrice / yestodayPrice));
                                    if (currentPrice<=0) {
                                        tv_trend_middle.setText("未开盘");
                                    }
                                    if (currentPrice-yestodayPrice<0) {
                                        lineView_middle.setBackgroundColor(0xFF5ED33E);
                                    } else {
                                        lineView_middle.setBackgroundColor(Color.RED);
                                    }
                                    break;
                                case 2:
                                    // Same steps as case 0, applied to the right column.
                                    tv_explain_right.setText(stockName);
                                    tv_exponent_right.setText(String.format("%.2f", currentPrice));
                                    tv_trend_right.setText(String.format("%.2f  %.2f%%", deltaPrice, 100.0F * deltaPrice / yestodayPrice));
                                    if (currentPrice<=0) {
                                        tv_trend_right.setText("未开盘");
                                    }
                                    if (currentPrice-yestodayPrice<0) {
                                        lineView_right.setBackgroundColor(0xFF5ED33E);
                                    } else {
                                        lineView_right.setBackgroundColor(Color.RED);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        }
    }
    /**
     * 自定义数据适配器
     */
    private class FocusStockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return focusStockList.size();
        }

        @Override
        public Object getItem(int i) {
            return focusStockList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so rows have no stable id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each bind reads the bean at this position from focusStockList, so the rows follow
            // whatever list the field currently holds.
            StockBean stockBean = (StockBean) getItem(i);
            ViewHolder viewHolder = null;
            View returnView = null;
            // A null view means there is no recycled row: the cell is inflated and its views are
            // cached in a ViewHolder tag. A recycled row reuses that tag.
            if (view == null) {
                returnView = LayoutInflater.from(OptionalAty.this).inflate(R.layout.optional_focusstocklist_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.stockName = (TextView) returnView.findViewById(R.id.tv_stockName);
                viewHolder.stockCode = (TextView) returnView.findViewById(R.id.tv_stockCode);
                viewHolder.stockPrice = (TextView) returnView.findViewById(R.id.tv_stockPrice);
                viewHolder.stockPercentage = (TextView) returnView.findViewById(R.id.tv_stockPercentage);
                returnView.setTag(viewHolder);
            } else {
                returnView = view;
                viewHolder = (ViewHolder) returnView.getTag();
            }

            viewHolder.stockName.setText(stockBean.getName());
            String codePrefix;
            // Uses the same prefix rule as the quote URL: codes starting with 6 show as SH and all
            // others as SZ, for example SH600519.
            if (stockBean.getCode().startsWith("6")) {
                codePrefix = "SH";
            } else {
                codePrefix = "SZ";
            }
            viewHolder.stockCode.setText(codePrefix + stockBean.getCode());
            viewHolder.stockPrice.setText("" + stockBean.getPrice());
            String percentageStr = stockBean.getPercentage();
            viewHolder.stockPercentage.setText(percentageStr +"%");
            // Text starting with a minus gets the green background. Zero and positive values get
            // red.
            if (percentageStr.startsWith("-")) {
                viewHolder.stockPercentage.setBackgroundResource(R.drawable.textview_radius_green);
            } else {
                viewHolder.stockPercentage.setBackgroundResource(R.drawable.textview_radius_red);
            }
            return returnView;
        }

        /**
         * Caches the cell's four text views so they are looked up only once per inflated row.
         */
        class ViewHolder {
            TextView stockName;
            TextView stockCode;
            TextView stockPrice;
            TextView stockPercentage;
        }
    }
}
