/*
 * Shows the user's asset figures and two grids of held stocks, one for yesterday's positions and
 * one for today's, with each cell colored by how the live price compares with the average buy
 * price. Every onStart fetches assets and holdings from the app's server. The holdings reply fills
 * per-day stock lists and parallel buy-price lists. requestStockData then fetches one quote per
 * stock and, once every quote is in, hands the prices and the quoted stocks to that day's
 * TradeAdapter. Today's price list ends with a "-1" marker, which the adapter draws as an add cell
 * that leads to login, verification or buying.
 */
package com.android.moneymiao.fortunecat.UI.Transaction;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.Model.UserAssetsBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Discover.BuyStockAty;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.UI.Login.VerificationAty;
import com.android.moneymiao.fortunecat.UI.Optional.SearchStock_Aty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen holding the two trade grids and the two asset labels. The network callbacks write into
 * the adapters, so initView must have created them before the first reply arrives.
 */
public class TransactionAty extends BaseAty {

    /**
     * Adapter for the today grid. Its price list carries the trailing add-cell marker.
     */
    private TradeAdapter todaytradeAdapter;
    /**
     * Adapter for the yesterday grid, which gets no add cell.
     */
    private TradeAdapter yestodaytradeAdapter;

    private GridView gv_today,gv_yestoday;

    /**
     * Average buy prices as strings, kept index-for-index with yestodayTradeStockList. They are
     * written with Locale.US so Float.parseFloat can read them back in getView.
     */
    private ArrayList<String> yestodaybuypriceList;
    /**
     * Same as the yesterday list, but for today, plus one extra "-1" at the end. That makes it one
     * entry longer than the stock list.
     */
    private ArrayList<String> todaybuypriceList;
    //昨日震荡股数据
    private ArrayList<StockBean> yestodayTradeStockList = new ArrayList<StockBean>();

    //今日震荡股数据
    private ArrayList<StockBean> todayTradeStockList = new ArrayList<StockBean>();

    /**
     * Shows the frozen amount with two decimals.
     */
    private TextView tv_content_left;
    /**
     * Shows the cash amount with two decimals.
     */
    private TextView tv_content_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transaction_aty);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both requests run on every onStart, not only in onCreate, so the figures are refreshed
        // whenever the screen becomes visible again, for example after returning from a buy.
        requestUserAssets();
        requestUserHold();
    }

    /**
     * Sets the title, turns the right nav button into a search button that opens SearchStock_Aty,
     * hides the left button, and binds each grid to its own adapter.
     */
    protected void initView(){
        super.initView();

        tv_title.setText("行情");
        ViewGroup.LayoutParams lp = btn_nav_right.getLayoutParams();
        // The button is made 23 dp square by scaling with the screen density. With Config.DENSITY
        // at 2.0, both sides become 46 px.
        lp.width = (int) (23 * Config.DENSITY);
        lp.height = (int)(23 * Config.DENSITY);
        btn_nav_right.setLayoutParams(lp);
        btn_nav_right.setBackgroundResource(R.drawable.search_btn);

        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(TransactionAty.this, SearchStock_Aty.class);
                startActivity(i);
            }
        });
        btn_nav_left.setVisibility(View.INVISIBLE);

        gv_today = (GridView) findViewById(R.id.gv_today);
        gv_yestoday = (GridView) findViewById(R.id.gv_yestoday);
        // These adapters start with the initial empty lists and an empty price list. getCount
        // therefore reports 0 until requestStockData supplies prices.
        todaytradeAdapter = new TradeAdapter(todayTradeStockList);
        yestodaytradeAdapter = new TradeAdapter(yestodayTradeStockList);
        gv_today.setAdapter(todaytradeAdapter);
        gv_yestoday.setAdapter(yestodaytradeAdapter);
        tv_content_left = (TextView) findViewById(R.id.tv_content_left);
        tv_content_right = (TextView) findViewById(R.id.tv_content_right);
    }

    /**
     * Loads the asset summary into the two labels. Any failure shows zeros instead of leaving
     * stale or blank text.
     */
    private void requestUserAssets() {
        get(Config.assetsRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                UserAssetsBean userAssetsBean = JSON.parseObject(successStr, UserAssetsBean.class);
                loadUserAssetsData(userAssetsBean);
            }

            @Override
            public void failCallBack(String errorMessage) {
                //默认资产为零
                UserAssetsBean userAssetsBean = JSON.parseObject("{\"amount\":0,\"cash_amount\":0,\"frozen_amount\":0}", UserAssetsBean.class);

                loadUserAssetsData(userAssetsBean);

            }

        });
    }

    private void loadUserAssetsData(UserAssetsBean userAssetsBean) {
        tv_content_left.setText("" + String.format("%.2f", userAssetsBean.getFrozen_amount()));
        tv_content_right.setText("" + String.format("%.2f", userAssetsBean.getCash_amount()));
    }

    /**
     * Fetches the holdings split by day, builds the stock and buy-price lists, then asks for
     * quotes for each day. The fields are replaced with fresh lists first so entries from an
     * earlier onStart do not pile up.
     */
    private void requestUserHold(){

            yestodayTradeStockList = new ArrayList<StockBean>();
            todayTradeStockList = new ArrayList<StockBean>();
            yestodaybuypriceList = new ArrayList<String >();
            todaybuypriceList = new ArrayList<String>();

        get(Config.hold_stocks_sepRoute, null, new NetWorkCallBack() {
            @Override
            public void failCallBack(String errorMessage) {
                // On failure both stock lists stay empty. requestStockData's empty branch then
                // shows only the add cell for today and nothing for yesterday.
                todaybuypriceList.add("-1");
                requestStockData(yestodayTradeStockList, yestodaybuypriceList, yestodaytradeAdapter);
                requestStockData(todayTradeStockList, todaybuypriceList, todaytradeAdapter);
            }

            @Override
            public void successCallBack(String successStr) {
                try {
                    JSONObject jsonObject = new JSONObject(successStr);
                    // The "yesterday" and "today" members are each an object whose values describe
                    // one holding. Their keys are not used.
                    JSONObject yestodayJsonObject = new JSONObject(jsonObject.getString("yesterday"));
                    JSONObject todayJsonObject = new JSONObject(jsonObject.getString("today"));
                    Iterator<String> yestodaykeys = yestodayJsonObject.keys();
                    while (yestodaykeys.hasNext()) {
                        String key = yestodaykeys.next();
                        String jsonStock = yestodayJsonObject.getString(key);
                        String  stockCode = new JSONObject(jsonStock).getString("stock_id");
                        // A placeholder bean keeps only the code. The name, price and change are
                        // filled in later from the quote reply.
                        StockBean stockBean = new StockBean(stockCode,"name","0.00", "0.00");
                        yestodayTradeStockList.add(stockBean);
                        String total_amount = new JSONObject(jsonStock).getString("total_amount");
                        String total_num = new JSONObject(jsonStock).getString("total_num");
                        // The average buy price is total amount over total shares. For "1500" and
                        // "100" this gives 15.0, stored as "15.000000".
                        Float buyPrice = Float.parseFloat(total_amount)/Float.parseFloat(total_num);
                        yestodaybuypriceList.add(String.format(Locale.US,"%f",buyPrice));

                    }

                    Iterator<String> todaykeys = todayJsonObject.keys();
                    while (todaykeys.hasNext()) {
                        String key = todaykeys.next();
                        String jsonStock = todayJsonObject.getString(key);
                        String  stockCode = new JSONObject(jsonStock).getString("stock_id");
                        StockBean stockBean = new StockBean(stockCode,"name",
                                "0.00", "0.00");
                        todayTradeStockList.add(stockBean);
                        String total_amount = new JSONObject(jsonStock).getString("total_amount");
                        String total_num = new JSONObject(jsonStock).getString("total_num");
                        Float buyPrice = Float.parseFloat(total_amount)/Float.parseFloat(total_num);
                        todaybuypriceList.add(String.format(Locale.US,"%f",buyPrice));

                    }

                    // The marker is added after the loop, so the add cell is always the last cell
                    // of today's grid.
                    todaybuypriceList.add("-1");
                    requestStockData(yestodayTradeStockList, yestodaybuypriceList, yestodaytradeAdapter);
                    requestStockData(todayTradeStockList, todaybuypriceList, todaytradeAdapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests one quote per stock in tradeStocks. Replies may arrive in any order, so they are
     * collected in tempStockArrayList. Only when as many replies as stocks have arrived is the
     * adapter given buyList and a list rebuilt in tradeStocks order, which keeps stocks aligned
     * with their buy prices.
     */
    private void requestStockData(final ArrayList<StockBean> tradeStocks,
                                  final ArrayList<String> buyList,final TradeAdapter tradeAdapter) {
                final ArrayList<StockBean> tempStockArrayList = new ArrayList<StockBean>();

                // With no holdings no quote will ever answer to trigger a refresh, so the grid is
                // refreshed here: today's shows only the add cell, yesterday's none.
                if (tradeStocks.size() == 0) {
                    tradeAdapter.setBuyList(buyList);
                    tradeAdapter.notifyDataSetChanged();
                }
                for (int i = 0; i < tradeStocks.size(); i++) {
                    String URL = Config.SINASTOCKURL;
                    // Codes starting with "6" use the "s_sh" prefix, and all others use "s_sz".
                    // For example, "600000" requests "s_sh600000" and "000001" requests
                    // "s_sz000001".
                    if (tradeStocks.get(i).getCode().startsWith("6")) {
                        URL = URL + "s_sh" + tradeStocks.get(i).getCode();
                    } else {
                        URL = URL + "s_sz" + tradeStocks.get(i).getCode();
                    }
                    // The loop index is copied into a final local so each callback knows which
                    // stock it answers.
                    final int index = i;
                    OkHttpUtils.get().url(URL).build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed quote only shows a toast with the exception message.
                            Toast.makeText(TransactionAty.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();

                        }

                        @Override
                        public void onResponse(String response, int id) {

                            // Field 0 holds the name after its first double quote, field 1 the
                            // price and field 3 the percentage change. A reply with fewer fields,
                            // as for an unknown or delisted code, is skipped.
                            String[] stockArgsArray = response.split(",");
                            if (stockArgsArray.length < 4) {
                                return;
                            }
                            String stockName = stockArgsArray[0].split("\"")[1];
                            // Locale.US keeps the decimal point a '.', so getView can parse the
                            // price again with Float.parseFloat. Two decimals are forced, so
                            // "10.5" becomes "10.50".
                            DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                            String stockPrice = format.format(new BigDecimal(stockArgsArray[1]));
                            String stockPercentage = stockArgsArray[3];
                            // The code is taken from the requested stock, not the reply, so the
                            // ordering step below can match on it.
                            StockBean stock = new StockBean(tradeStocks.get(index).getCode(), stockName, stockPrice, stockPercentage);
                            tempStockArrayList.add(stock);
                            if (tempStockArrayList.size() == tradeStocks.size()) {
                                //退市股处理
                                ArrayList<StockBean> orderedStockList = new ArrayList<StockBean>();
                                // Re-sorts the collected quotes into the order of tradeStocks by
                                // matching codes. Position i in the new list then lines up with
                                // buyList position i.
                                for(int i = 0; i<tradeStocks.size();i++){
                                    for(int j = 0; j<tempStockArrayList.size();j++) {
                                        if (tempStockArrayList.get(j).getCode().equals(tradeStocks.get(i).getCode())) {
                                            orderedStockList.add(tempStockArrayList.get(j));
                                        }
                                    }
                                }


                                // Prices and stocks are set together, just before the refresh, so
                                // getCount and stockList change at the same time.
                                tradeAdapter.setBuyList(buyList);
                                tradeAdapter.setStockList(orderedStockList);
                                tradeAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
    }



    /**
     * Grid adapter whose count comes from the buy-price list, not the stock list. A "-1" price
     * draws the add cell, and any other position is drawn from the stock at the same index.
     */
    private class TradeAdapter extends BaseAdapter {
        private ArrayList<StockBean> stockList;
        private ArrayList<String> buyList;

        public TradeAdapter(ArrayList<StockBean> stockList) {
            // Holds the given list by reference until setStockList replaces it.
            this.stockList = stockList;
            // Starts empty so getCount is 0 before any prices are set.
            this.buyList = new ArrayList<String>();
        }

        public void setBuyList(ArrayList<String> buyList) {
            this.buyList = buyList;
        }

        public void setStockList(ArrayList<StockBean> stockList) {
            this.stockList = stockList;
        }

        @Override
        public int getCount() {
            // For today this is the number of stocks plus one for the add cell. For yesterday it
            // equals the number of stocks.
            return this.buyList.size();
        }

        @Override
        public Object getItem(int i) {
            // Cells are built from the two lists directly, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view,  ViewGroup viewGroup) {
            View returnView = view;
            ViewHolder viewHolder = null;
            if (returnView == null) {
                // Inflated with no parent, so the layout's root parameters are not applied against
                // the grid.
                returnView = LayoutInflater.from(TransactionAty.this).inflate(R.layout.transaction_trade_cell, null);

                viewHolder = new ViewHolder();
                viewHolder.backView = returnView.findViewById(R.id.v_back);

                viewHolder.percentage = (TextView) returnView.findViewById(R.id.tv_percentage);
                viewHolder.stockName = (TextView) returnView.findViewById(R.id.tv_stockName);
                viewHolder.action = (TextView) returnView.findViewById(R.id.tv_action);
                viewHolder.stockCode = (TextView) returnView.findViewById(R.id.tv_stockCode);

                returnView.setTag(viewHolder);
            }
            else{
                viewHolder = (ViewHolder)returnView.getTag();
            }

            if (buyList.size()>0) {
                // The marker cell clears all text, because a recycled view may still show a stock.
                if (buyList.get(i).equals("-1")) {
                    viewHolder.stockName.setText("");
                    viewHolder.stockCode.setText("");
                    viewHolder.percentage.setText("");
                    viewHolder.action.setText("");
                    viewHolder.backView.setBackgroundResource(R.drawable.transaction_add_cellback);
                    // Tapping the add cell asks for login first, then verification, and opens the
                    // buy screen with an empty name and code only when the user is logged in and
                    // verified.
                    viewHolder.backView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!DataCenter.sharedInstance().isUserLogin()) {
                                Dialog dialog = new AlertDialog.Builder(TransactionAty.this)
                                        .setTitle("请先登录")
                                        .setMessage("买入前需要先登录")
                                        .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent i_login = new Intent(TransactionAty.this, LoginAty.class);
                                                i_login.putExtra("fromAty","TransactionAty");
                                                // Both login and verification are started for a
                                                // result with request code 0, and pass
                                                // "TransactionAty" as the fromAty extra.
                                                startActivityForResult(i_login,0);
                                            }

                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).create();
                                dialog.show();
                            }else if(!DataCenter.sharedInstance().getUser().isIs_verify()){
                                Dialog dialog = new AlertDialog.Builder(TransactionAty.this)
                                        .setTitle("请先认证")
                                        .setMessage("买入前需要先认证")
                                        .setPositiveButton("认证", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent i_verfy = new Intent(TransactionAty.this, VerificationAty.class);
                                                i_verfy.putExtra("fromAty","TransactionAty");
                                                startActivityForResult(i_verfy,0);
                                            }

                                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).create();
                                dialog.show();
                            }else {
                                // An empty name and code open the buy screen with no preselected
                                // stock.
                                Intent i = new Intent(TransactionAty.this, BuyStockAty.class);
                                i.putExtra("stockName", "");
                                i.putExtra("stockCode", "");
                                startActivity(i);
                            }
                        }
                    });
                } else {
                    // stockList must already hold the quoted stock at this index; it is only
                    // replaced, together with buyList, after all quotes arrive.
                    final StockBean stockBean = this.stockList.get(i);
                    viewHolder.stockName.setText(stockBean.getName());
                    viewHolder.action.setText("自主买入");
                    viewHolder.stockCode.setText(stockBean.getCode());
                    // Current price minus average buy price picks the color: a negative value gets
                    // the green background, and zero or more gets the red one. For a price of
                    // 16.50 against 15.0, the delta is 1.5, the cell is red, and it shows
                    // "10.00%". For 14.25, the delta is -0.75, the cell is green, and it shows
                    // "-5.00%".
                    Float deltaPrice = Float.parseFloat(stockBean.getPrice()) - Float.parseFloat(buyList.get(i));
                    if(deltaPrice<0){
                        viewHolder.backView.setBackgroundResource(R.drawable.transaction_green_cellback);
                    }else{
                        viewHolder.backView.setBackgroundResource(R.drawable.transaction_red_cellback);
                    }
                    viewHolder.percentage.setText(String.format("%.2f%%", (deltaPrice / Float.parseFloat(buyList.get(i)) * 100)));
                    // Tapping a stock cell opens its detail screen with the stock's name and code.
                    viewHolder.backView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(TransactionAty.this, TransactionDetailAty.class);
                            i.putExtra("stockName",stockBean.getName());
                            i.putExtra("stockCode",stockBean.getCode());
                            startActivity(i);
                        }
                    });
                }
            }

            return returnView;
        }

        /**
         * Caches the cell's views so recycled cells skip the findViewById lookups.
         */
        class ViewHolder{
            /**
             * The cell's background view, which carries the color state and the click listener.
             */
            View backView;
            TextView stockName;
            TextView percentage;
            TextView action;
            TextView stockCode;
        }

    }

}
