/*
 * Shows the trade history and current position for one stock, whose name and code arrive as intent
 * extras, and keeps an estimated profit refreshed while the screen is visible. Each onStart sends
 * two requests. The records request merges buy and sell records for this stock, sorts them by time
 * and fills the list and the last-trade date. The holdings request fills average price, share
 * count and total investment, then starts a five-second timer. Each tick fetches a quote and
 * recomputes profit from those text fields, so the timer must not start before they are filled.
 */
package com.android.moneymiao.fortunecat.UI.Transaction;

import android.content.Intent;
import android.graphics.Color;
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

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.BuyTransactionStateBean;
import com.android.moneymiao.fortunecat.Model.HoldStockBean;
import com.android.moneymiao.fortunecat.Model.SellTransactionStateBean;
import com.android.moneymiao.fortunecat.Model.TransactionRecordBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Discover.BuyStockAty;
import com.android.moneymiao.fortunecat.UI.Discover.SellStockAty;
import com.android.moneymiao.fortunecat.UI.Web.StockWebAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the buy, sell and both navigation buttons; onClick
 * dispatches on the view id.
 */
public class TransactionDetailAty extends BaseAty implements View.OnClickListener{

    private TextView tv_averagePrice,tv_holdCount,tv_profit,tv_date,tv_totalInvestment;
    private ListView listView;
    private Button btn_buy,btn_sell;

    private TransactionRecordAdapter transactionRecordAdapter;
    /**
     * Replaced by a new list on every records response; the adapter reads this field on each call,
     * so it always sees the current list.
     */
    private ArrayList<TransactionRecordBean> transactionRecordBeanArrayList=new ArrayList<>();

    /**
     * stockCode is matched against the code field of each record and holding, and its first digit
     * picks the exchange prefix for the quote URL.
     */
    String stockName,stockCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail_aty);
    }

    /**
     * Cancelling here stops quote polling while the screen is hidden; resetting to null lets
     * loadtimer create a new timer after the next onStart.
     */
    @Override
    protected void onStop() {
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
        super.onDestroy();
    }

    /**
     * Non-null exactly while quote polling is scheduled.
     */
    private Timer timer=null;

    /**
     * The null check keeps a second holdings response from stacking another timer; the first tick
     * runs at once (delay 0), then every 5000 ms.
     */
    private void loadtimer(){
        if(timer==null){
            timer=new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer's own background thread, so it only posts a
                    // message and lets the handler start the request.
                    Message message=new Message();
                    message.what=1;
                    handler.sendMessage(message);
                }
            },0,5000);
        }
    }

    /**
     * Created with the no-arg constructor during activity construction, so it is bound to the main
     * thread's Looper and handles message 1 there.
     */
    final Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    requestStockMarket();
                    break;
            }
        }
    };

    @Override
    protected void loadIntentData() {
        super.loadIntentData();

        stockName=getIntent().getStringExtra("stockName");
        stockCode=getIntent().getStringExtra("stockCode");

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both requests run on every onStart, so coming back from the buy or sell screen reloads
        // records and holdings and restarts polling.
        requestRecords();
        requestholdstocks();
    }

    @Override
    protected void initView() {
        super.initView();

        tv_title.setText(stockName);
        navFragment.setSubtile(stockCode);

        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(this);
        btn_nav_right.setVisibility(View.VISIBLE);
        btn_nav_right.setText("行情");
        btn_nav_right.setOnClickListener(this);

        tv_averagePrice=(TextView)findViewById(R.id.tv_averagePrice);
        tv_holdCount=(TextView)findViewById(R.id.tv_holdCount);
        tv_profit=(TextView)findViewById(R.id.tv_profit);
        tv_date=(TextView)findViewById(R.id.tv_date);
        tv_totalInvestment=(TextView)findViewById(R.id.tv_totalInvestment);
        listView=(ListView)findViewById(R.id.listView);
        btn_buy=(Button)findViewById(R.id.btn_buy);
        btn_sell=(Button)findViewById(R.id.btn_sell);
        btn_buy.setOnClickListener(this);
        btn_sell.setOnClickListener(this);

        transactionRecordAdapter=new TransactionRecordAdapter();
        listView.setAdapter(transactionRecordAdapter);



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_buy:
                Intent i=new Intent(this, BuyStockAty.class);
                i.putExtra("stockName",stockName);
                i.putExtra("stockCode",stockCode);
                startActivity(i);
                break;
            case R.id.btn_sell:
                Intent i_sell=new Intent(this, SellStockAty.class);
                i_sell.putExtra("stockName",stockName);
                i_sell.putExtra("stockCode",stockCode);
                startActivity(i_sell);
                break;
            // The left navigation button closes this screen; the right one, labelled as market
            // quotes, opens the web quote page for the same stock.
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                Intent i_stockweb=new Intent(this, StockWebAty.class);
                i_stockweb.putExtra("stockName",stockName);
                i_stockweb.putExtra("stockCode",stockCode);
                startActivity(i_stockweb);
                break;
        }
    }

    private void requestStockMarket() {
        String URL = Config.SINASTOCKURL;

        // Codes starting with 6 get the s_sh prefix and all others get s_sz, e.g. 600000 gives
        // SINASTOCKURL + "s_sh600000" and 000001 gives SINASTOCKURL + "s_sz000001".
        if (stockCode.startsWith("6")){
            URL = URL + "s_sh" + stockCode;
        }else {
            URL = URL + "s_sz" + stockCode;
        }

        OkHttpUtils
                .get()
                .url(URL)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(TransactionDetailAty.this,e.getMessage()+"",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The response is split on commas: the text after the first double quote
                        // in field 0 is the name, which is unused, and field 1 is the price.
                        // Responses with no comma are ignored.
                        String[] stockArgsArray = response.split(",");
                        if (stockArgsArray.length>1){
                            String quotedName = stockArgsArray[0].split("\"")[1];//股票名称
                            String stockPrice = stockArgsArray[1];   //股票价格

                            float stockPriceFloat=Float.parseFloat(stockPrice);

                            loadStockData(stockPriceFloat);
                        }
                    }
                });
    }

    /**
     * Profit is (current price − average price) × held count, where both stored values are read
     * back from the text views filled by loadHoldStock.
     */
    private void loadStockData(float stockPrice){

        //里面计算获利

        float average= Float.parseFloat(String.valueOf(tv_averagePrice.getText()));
        float count=Float.parseFloat(String.valueOf(tv_holdCount.getText()));

        float detlaPrice=stockPrice-average;

        // E.g. price 7.00, average 6.67 and count 300 give a delta of 0.33 and display 99.00.
        tv_profit.setText(String.format("%.2f",detlaPrice*count));

        // Only a negative delta turns the text green; zero and gains show red.
        if (detlaPrice<0){
            tv_profit.setTextColor(0xFF5ED33E);
        }else {
            tv_profit.setTextColor(Color.RED);
        }

    }



    private void requestRecords(){
        Map<String,String> params=new HashMap<String ,String>();
        // The fixed wide range asks for all records; filtering by stock happens on the client
        // below.
        params.put("start_date","2008-01-01");
        params.put("end_date","2050-12-20");


        get(Config.recordsRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                // Replaced before parsing, so a parse failure can still leave the records added
                // before it in the list.
                transactionRecordBeanArrayList=new ArrayList<TransactionRecordBean>();

                try {
                    JSONObject jsonObject=new JSONObject(successStr);
                    String sellStr=jsonObject.getString("sell_record");
                    String buyStr=jsonObject.getString("buy_record");

                    JSONArray selljsonArray=new JSONArray(sellStr);
                    JSONArray buyjsonArray=new JSONArray(buyStr);

                    for (int i=0;i<buyjsonArray.length();i++){
                        String jsonStr=buyjsonArray.getString(i);
                        BuyTransactionStateBean buyRecordBean=JSON.parseObject(jsonStr,BuyTransactionStateBean.class);
                        // Keeps only buys for this stock and tags them with state 1, which the
                        // adapter shows as a buy.
                        if (buyRecordBean.getStock().equals(stockCode)){
                            //是这只股票的
                            TransactionRecordBean transactionRecordBean=new TransactionRecordBean(1,buyRecordBean.getDeal_time(),buyRecordBean.getSucc_num(),buyRecordBean.getSucc_amount());
                            transactionRecordBeanArrayList.add(transactionRecordBean);
                        }
                    }

                    for (int i=0;i<selljsonArray.length();i++){
                        String jsonStr=selljsonArray.getString(i);
                        SellTransactionStateBean sellRecordBean=JSON.parseObject(jsonStr,SellTransactionStateBean.class);
                        // Sells are tagged with state 2; any state other than 1 is shown as a
                        // sell.
                        if (sellRecordBean.getStock().equals(stockCode)){
                            //是这只股票的
                            TransactionRecordBean transactionRecordBean=new TransactionRecordBean(2,sellRecordBean.getDeal_time(),sellRecordBean.getSucc_num(),sellRecordBean.getSucc_amount());
                            transactionRecordBeanArrayList.add(transactionRecordBean);
                        }
                    }


                    TransactionRecordComparator comparator=new TransactionRecordComparator();
                    // Sorts ascending by deal time, so the newest record ends up last.
                    Collections.sort(transactionRecordBeanArrayList,comparator);

                    // Must run after the sort because it takes the last element as the latest
                    // trade.
                    loadLastTransactionTime();

                    transactionRecordAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Refreshes the list even after a failure, but the last-trade date stays
                    // unchanged.
                    transactionRecordAdapter.notifyDataSetChanged();
                }


            }
        });
    }

    /**
     * The average is the total amount over the total count, e.g. 2000 / 300 shows 6.67. The texts
     * written here are parsed again by loadStockData.
     */
    private void loadHoldStock(HoldStockBean stockBean){
        Float average=stockBean.getTotal_amount()/stockBean.getTotal_num();
        // Locale.US forces a decimal point, which the later Float.parseFloat in loadStockData
        // needs. The total-investment text uses the default locale because it is only displayed.
        tv_averagePrice.setText(String.format(Locale.US,"%.2f",average));
        tv_holdCount.setText(""+stockBean.getTotal_num());
        tv_totalInvestment.setText(String.format("%.2f",stockBean.getTotal_amount()));

    }

    private void loadLastTransactionTime(){

        // With no records for this stock, the date view keeps its previous text.
        if (transactionRecordBeanArrayList.isEmpty()){
            return;
        }

        TransactionRecordBean transactionRecordBean=transactionRecordBeanArrayList.get(transactionRecordBeanArrayList.size()-1);
        tv_date.setText(transactionRecordBean.getDate());

    }


    /**
     * Binds the current record list into rows showing date, buy/sell label, count and amount.
     */
    private class TransactionRecordAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return transactionRecordBeanArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return transactionRecordBeanArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TransactionRecordBean recordBean= (TransactionRecordBean) getItem(position);

            ViewHolder viewHolder = null;
            // Inflates a row only when none is recycled and caches its text views in a ViewHolder
            // tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(TransactionDetailAty.this).inflate(R.layout.transaction_record_cell,null);
                viewHolder = new ViewHolder();
                viewHolder.date = (TextView) convertView.findViewById(R.id.tv_date);
                viewHolder.action=(TextView)convertView.findViewById(R.id.tv_action);
                viewHolder.count = (TextView) convertView.findViewById(R.id.tv_count);
                viewHolder.total_amount = (TextView) convertView.findViewById(R.id.tv_total_amount);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.date.setText(recordBean.getDate());
            if (recordBean.getState()==1){
                //买入
                viewHolder.action.setText("买入");
            }else {
                //卖出
                viewHolder.action.setText("卖出");
            }
            // The count is cast to int, which drops any fraction, e.g. 100.0 shows as 100.
            viewHolder.count.setText(""+ (int)recordBean.getSucc_num());
            // The amount shows two decimals and a yuan suffix, e.g. 1234.5 becomes 1234.50元.
            viewHolder.total_amount.setText(String.format("%.2f元",recordBean.getSucc_amount()));

            return convertView;
        }

        class ViewHolder{
            TextView date;
            TextView action;
            TextView count;
            TextView total_amount;

        }
    }

    /**
     * Orders records by their yyyy-MM-dd HH:mm:ss date strings, earliest first.
     */
    private class TransactionRecordComparator  implements Comparator<TransactionRecordBean> {

        @Override
        public int compare(TransactionRecordBean transactionRecordBean1, TransactionRecordBean transactionRecordBean2) {
            String dateStr1=transactionRecordBean1.getDate();
            String dateStr2=transactionRecordBean2.getDate();

            int result=0;
            // A new formatter is built on every comparison.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date1=sdf.parse(dateStr1);
                Date date2=sdf.parse(dateStr2);
                if(date1.getTime()>date2.getTime()){
                    result=1;
                }else if(date1.getTime()<date2.getTime()){
                    result=-1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return result;
        }
    }


    /**
     * Requests all held stocks (no parameters) and uses the first entry whose stock_id equals
     * stockCode. If none matches, the fields stay empty and polling never starts.
     */
    private void requestholdstocks(){
        get(Config.holdstocksRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {

                try {
                    JSONArray jsonArray=new JSONArray(successStr);
                    for (int i=0;i<jsonArray.length();i++){
                        String jsonString=jsonArray.getString(i);
                        HoldStockBean stockBean=JSON.parseObject(jsonString,HoldStockBean.class);
                        if(stockBean.getStock_id().equals(stockCode)){
                            loadHoldStock(stockBean);
                            // Polling starts only after loadHoldStock has filled the average and
                            // count texts that each quote tick parses.
                            TransactionDetailAty.this.loadtimer();
                            break;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

}
