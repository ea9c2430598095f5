/*
 * Shows the user's followed stocks for editing and refreshes their quotes every five seconds while
 * the screen is visible. A Timer thread posts message 1 to a Handler, which requests one quote for
 * each code in focusStockList. Once every reply of a round is in, the list is rebuilt in
 * DataCenter's order and the adapter redraws. Row buttons change DataCenter directly, either
 * removing a stock or moving it to the top, and then reload the list from it. The nav back button
 * calls NetworkUtil's update_substocks and then finishes.
 */
package com.android.moneymiao.fortunecat.UI.Optional;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetworkUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Description:编辑自选股
 */
public class EditOptionalAty extends BaseAty {

    /**
     * Holds the rows the adapter shows and the codes the next tick requests. It is reassigned by
     * onStart, by each finished round and by the row buttons.
     */
    private ArrayList<StockBean> focusStockList = new ArrayList<>();
    private ListView listView;
    private FocusStockAdapter focusStockAdapter; //自定义适配器
    /**
     * Non-null only while a schedule runs. loadtimer checks it so that a second schedule is not
     * started.
     */
    private Timer timer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_optional_aty);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts from DataCenter's list, so the first tick, which fires at once, requests the
        // stored codes.
        focusStockList = DataCenter.sharedInstance().getFocusStockList();
        loadtimer();
    }

    @Override
    protected void onStop() {
        // A cancelled Timer cannot be scheduled again, so the field is cleared and the next
        // onStart builds a new one through loadtimer.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Acts only if the timer is still set when the activity is destroyed. After onStop the
        // field is already null.
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void loadtimer() {
        if (timer==null) {
            // With delay 0 and period 5000 ms, the first tick runs at once and then one runs every
            // five seconds. The task runs on the Timer's own thread and only posts a message, so
            // the quote requests are started from the Handler.
            timer = new Timer();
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

    /**
     * Built as a field while the activity is constructed, so it is bound to the main thread's
     * looper and handleMessage runs there. Message 1 starts a quote round for the current
     * focusStockList.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    requestStockData(focusStockList);
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("编辑自选股");
        btn_nav_right.setVisibility(View.INVISIBLE);
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new NetworkUtil(EditOptionalAty.this).update_substocks();
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        focusStockAdapter = new FocusStockAdapter();
        listView.setAdapter(focusStockAdapter);
    }

    /**
     * Sends one quote request per code. Replies arrive in any order, so they are collected into a
     * list of this round's own, which the adapter gets only once every code of the round has
     * answered: the shown rows stay meanwhile, and a late reply cannot join a later round. If any
     * request fails, nothing is redrawn in that round.
     */
    private void requestStockData(ArrayList<StockBean> focusStocks) {
        final ArrayList<StockBean> roundList = new ArrayList<StockBean>();
        // count is fixed when the round starts, and the round redraws only when roundList reaches
        // it. An empty list sends no request and leaves the rows unchanged.
        final int count = focusStocks.size();
        for (int i = 0; i< focusStocks.size(); i++) {
            String URL = Config.SINASTOCKURL;
            // Codes starting with 6 get the s_sh prefix and all others s_sz, so 600519 asks for
            // s_sh600519 and 000001 for s_sz000001.
            if (focusStocks.get(i).getCode().startsWith("6")) {
                URL = URL + "s_sh" + focusStocks.get(i).getCode();
            } else {
                URL = URL + "s_sz" + focusStocks.get(i).getCode();
            }
            // Copied into a final local so each callback tags its bean with the code it asked for,
            // whatever order the replies come in.
            final String code = focusStocks.get(i).getCode();
            OkHttpUtils
                    .get()
                    .url(URL)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Shows the error text as a short toast. A null message is shown as
                            // the text null, because of the string concatenation.
                            Toast.makeText(EditOptionalAty.this,
                                    "" + e.getMessage(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The name is the text after the first double quote in field 0. Field
                            // 1 is the price rounded to two places, so "12.3456" becomes "12.35".
                            // Field 3 is shown as the percentage. A reply with fewer fields, as for
                            // an unknown or delisted code, is skipped.
                            String[] stockArgsArray = response.split(",");
                            if (stockArgsArray.length < 4) {
                                return;
                            }
                            String stockName = stockArgsArray[0].split("\"")[1];
                            DecimalFormat decimalFormat = new DecimalFormat("0.00");
                            String stockPrice = decimalFormat.format(new BigDecimal(stockArgsArray[1]));
                            String stockPercentage = stockArgsArray[3];

                            StockBean stock = new StockBean(code, stockName, stockPrice, stockPercentage);
                            roundList.add(stock);
                            if (roundList.size() == count) {
                                // Orders the round's beans by DataCenter's current list, matching
                                // by code, so rows keep the stored order rather than the arrival
                                // order. With stored codes 600519 then 000001 and replies in
                                // reverse, roundList is [000001, 600519] and the rows become
                                // [600519, 000001]. A code removed from DataCenter during the
                                // round is dropped, and each stored entry takes every round bean
                                // with its code.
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Each bind reads the bean at this position from focusStockList, so the rows follow
            // whatever list the field currently holds.
            final StockBean stockBean = (StockBean) getItem(i);
            ViewHolder viewHolder = null;
            View returnView = null;
            // A null view means there is no recycled row: the cell is inflated and its child views
            // are cached in a ViewHolder tag. A recycled row reuses that tag without new lookups.
            if (view == null) {
                returnView = LayoutInflater.from(EditOptionalAty.this).inflate(R.layout.editoptional_focusstocklist_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.stockName = (TextView) returnView.findViewById(R.id.tv_stockName);
                viewHolder.stockCode = (TextView) returnView.findViewById(R.id.tv_stockCode);
                viewHolder.stockPrice = (TextView) returnView.findViewById(R.id.tv_stockPrice);
                viewHolder.stockPercentage = (TextView) returnView.findViewById(R.id.tv_stockPercentage);
                viewHolder.deleteButton = (Button) returnView.findViewById(R.id.btn_delete);
                viewHolder.dragButton = (Button) returnView.findViewById((R.id.btn_drag));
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
            // Listeners are set on every bind, not only at inflation, so a recycled row acts on
            // the bean it now shows.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row disappears at once, because the list is reloaded from DataCenter and
                    // redrawn without waiting for quotes.
                    DataCenter.sharedInstance().removeFocusStock(stockBean);
                    focusStockList = DataCenter.sharedInstance().getFocusStockList();
                    focusStockAdapter.notifyDataSetChanged();
                }
            });
            viewHolder.dragButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Removing and then inserting at the top moves the stock to first place in
                    // DataCenter. The new order shows once this fresh round completes, since the
                    // merge follows DataCenter's list.
                    DataCenter.sharedInstance().removeFocusStock(stockBean);
                    DataCenter.sharedInstance().insertFocusStockTop(stockBean);
                    focusStockList = DataCenter.sharedInstance().getFocusStockList();
                    requestStockData(focusStockList);
                }
            });
            // Any percentage text starting with a minus gets the green background. Zero and
            // positive values get red.
            if (percentageStr.startsWith("-")) {
                viewHolder.stockPercentage.setBackgroundResource(R.drawable.textview_radius_green);
            } else {
                viewHolder.stockPercentage.setBackgroundResource(R.drawable.textview_radius_red);
            }

            return returnView;
        }

        /**
         * Caches the cell's child views so getView looks them up only once per inflated row.
         */
        class ViewHolder {
            TextView stockName;
            TextView stockCode;
            TextView stockPrice;
            TextView stockPercentage;
            Button deleteButton;
            Button dragButton;
        }
    }
}
