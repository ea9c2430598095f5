/*
 * Profile screen that shows the current user's avatar, nickname and signature, with a list below
 * them of buy and sell records fetched for one of four date ranges chosen by tabs. initView binds
 * the views, wires the tabs and attaches the adapter, loadServerData sends the first request, and
 * each tab tap changes selectedIndex, restyles the tabs and requests again. The response callback
 * rebuilds transactionRecordBeanArrayList, which the inner adapter reads directly, sorts it and
 * notifies the list. selectedIndex is the shared state: it picks the range sent, decides the sort
 * direction and lets the callback drop replies for a tab no longer chosen.
 */
package com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.BuyTransactionStateBean;
import com.android.moneymiao.fortunecat.Model.SellTransactionStateBean;
import com.android.moneymiao.fortunecat.Model.TransactionRecordBean;
import com.android.moneymiao.fortunecat.Model.UserBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo.EditPersonal.EditPersonalAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.DateUtil;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalInfoAty extends BaseAty implements View.OnClickListener, AdapterView.OnItemClickListener {


    private ImageView iv_avatar;//头像
    private TextView tv_name;//姓名
    private TextView tv_declaration;//心情宣言

    private TextView tv_all;
    private TextView tv_month;
    private TextView tv_threemonth;
    private TextView tv_year;

    private View line_all;
    private View line_month;
    private View line_threemonth;
    private View line_year;


    private ListView listView;
    private TransactionRecordAdapter transactionRecordAdapter;

    /**
     * The adapter reads this field on every call instead of holding its own reference, so when the
     * callback assigns a new list the adapter shows it after notifyDataSetChanged.
     */
    private ArrayList<TransactionRecordBean> transactionRecordBeanArrayList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_aty);
    }

    @Override
    protected void loadServerData() {
        super.loadServerData();
        requestTradeRecords();
    }

    /**
     * Chosen tab: 0 all, 1 month, 2 three months, 3 year. It is set to 0 in initView and read by
     * requestTradeRecords, its callback and showRecordWithIndex.
     */
    int selectedIndex;

    /**
     * Builds start_date from DateUtil.getMonthBefore with an offset that depends on the tab (200,
     * 1, 3 or 12) and end_date with offset 0, sends both to Config.recordsRoute and rebuilds the
     * record list from the reply. An index outside 0-3 sends both dates as empty strings.
     */
    private void requestTradeRecords() {
        String start_date = "";
        String end_date = "";

        switch (selectedIndex) {
            case 0:
                start_date = DateUtil.getMonthBefore(200);
                end_date = DateUtil.getMonthBefore(0);
                break;
            case 1:
                start_date = DateUtil.getMonthBefore(1);
                end_date = DateUtil.getMonthBefore(0);
                break;
            case 2:
                start_date = DateUtil.getMonthBefore(3);
                end_date = DateUtil.getMonthBefore(0);
                break;
            case 3:
                start_date = DateUtil.getMonthBefore(12);
                end_date = DateUtil.getMonthBefore(0);
                break;
        }

        // Each tab tap sends a new request. Only the response for the tab still selected replaces
        // the list, so a late reply for an earlier tap is dropped.
        final int requestedIndex = selectedIndex;
        Map<String, String> params = new HashMap<>();
        params.put("start_date", start_date);
        params.put("end_date", end_date);
        get(Config.recordsRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                if (requestedIndex != selectedIndex) {
                    return;
                }
                // A fresh list replaces the old one before parsing starts, so earlier records
                // disappear even when parsing fails.
                transactionRecordBeanArrayList = new ArrayList<TransactionRecordBean>();
                try {
                    JSONObject jsonObject = new JSONObject(successStr);
                    // Both keys must be present. A missing key or a bad array throws
                    // JSONException, and the list then shows only the records parsed so far.
                    String sellStr = jsonObject.getString("sell_record");
                    String buyStr = jsonObject.getString("buy_record");
                    JSONArray selljsonArray = new JSONArray(sellStr);
                    JSONArray buyjsonArray = new JSONArray(buyStr);

                    BuyTransactionStateBean buyRecordBean;
                    SellTransactionStateBean sellRecordBean;
                    // Buys are tagged state 1 and sells state 2. The adapter shows 1 as 买入 and any
                    // other value as 卖出.
                    for (int i = 0; i < buyjsonArray.length(); i++) {
                        String jsonStr = buyjsonArray.getString(i);
                        buyRecordBean = JSON.parseObject(jsonStr, BuyTransactionStateBean.class);
                        TransactionRecordBean transactionRecordBean = new TransactionRecordBean(1, buyRecordBean.getDeal_time(), buyRecordBean.getStock());
                        transactionRecordBeanArrayList.add(transactionRecordBean);
                    }

                    for (int i = 0; i < selljsonArray.length(); i++) {
                        String jsonStr = selljsonArray.getString(i);
                        sellRecordBean = JSON.parseObject(jsonStr, SellTransactionStateBean.class);
                        TransactionRecordBean transactionRecordBean = new TransactionRecordBean(2, sellRecordBean.getDeal_time(), sellRecordBean.getStock());
                        transactionRecordBeanArrayList.add(transactionRecordBean);
                    }


                    //排序
                    TransactionRecordComparator comparator = new TransactionRecordComparator();
                    // Collections.sort is stable, so records with equal times keep their insertion
                    // order: buys before sells.
                    Collections.sort(transactionRecordBeanArrayList, comparator);

                    // The comparator gives newest first, and every tab except the all tab reverses
                    // that to oldest first. Example: a buy at 09:00:00 and a sell at 10:00:00 on
                    // the same day sort as sell, then buy; on the month tab they show as buy, then
                    // sell.
                    if (selectedIndex != 0) {
                        Collections.reverse(transactionRecordBeanArrayList);
                    }

                    transactionRecordAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                    transactionRecordAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Orders records newest first: compare returns 1 when the first record's time is earlier, so
     * that record sorts after the second. Times are parsed as yyyy-MM-dd HH:mm:ss, and if either
     * fails to parse, flag stays 0 and the pair counts as equal.
     */
    private class TransactionRecordComparator implements Comparator<TransactionRecordBean> {

        @Override
        public int compare(TransactionRecordBean transactionRecordBean1, TransactionRecordBean transactionRecordBean2) {
            String dateStr1 = transactionRecordBean1.getDate();
            String dateStr2 = transactionRecordBean2.getDate();

            int flag = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //小写的mm表示的是分钟
            try {
                java.util.Date date1 = sdf.parse(dateStr1);
                java.util.Date date2 = sdf.parse(dateStr2);
                if (date1.before(date2)) {
                    flag = 1;
                } else if (date1.after(date2)) {
                    flag = -1;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return flag;
        }
    }

    /**
     * 交易记录数据绑定
     */
    private class TransactionRecordAdapter extends BaseAdapter {
        /**
         * Count and items come straight from the outer field, so a list swapped in by the callback
         * appears only once notifyDataSetChanged runs.
         */
        @Override
        public int getCount() {
            return transactionRecordBeanArrayList.size();
        }

        @Override
        public Object getItem(int i) {
            return transactionRecordBeanArrayList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id; onItemClick uses neither.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TransactionRecordBean recordBean = (TransactionRecordBean) getItem(i);

            ViewHolder viewHolder = null;
            View returnView = null;
            // Rows are inflated once and then recycled, and the ViewHolder stored in the tag saves
            // the four findViewById lookups on reuse. Inflating with a null parent means the row
            // root's layout_ attributes are not applied.
            if (view == null) {
                returnView = LayoutInflater.from(PersonalInfoAty.this).inflate(R.layout.mine_transaction_record_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.date = (TextView) returnView.findViewById(R.id.tv_date);
                viewHolder.action = (TextView) returnView.findViewById(R.id.tv_action);
                viewHolder.name = (TextView) returnView.findViewById(R.id.tv_name);
                viewHolder.code = (TextView) returnView.findViewById(R.id.tv_code);
                returnView.setTag(viewHolder);
            } else {
                returnView = view;
                viewHolder = (ViewHolder) returnView.getTag();
            }

            viewHolder.date.setText(recordBean.getDate());
            //交易标的 buy:1 sell:2
            if (recordBean.getState() == 1) {
                viewHolder.action.setText("买入");
            } else {
                viewHolder.action.setText("卖出");
            }
            // The stock code is wrapped in full-width parentheses.
            viewHolder.code.setText("（" + recordBean.getCode() + "）");
            // The display name comes from DataCenter's lookup by stock code, and the result is
            // used without a null check, so every code in a record must be known to DataCenter.
            viewHolder.name.setText(DataCenter.sharedInstance().getStockInfoByStockCode(recordBean.getCode()).getName());


            return returnView;
        }

        class ViewHolder {
            TextView date;
            TextView action;
            TextView name;
            TextView code;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Opens the transaction detail screen with no extras, so neither the tapped position nor
        // its record is passed on.
        Intent i_trancationInfo = new Intent(this, TrancationInfoAty.class);
        startActivity(i_trancationInfo);
    }


    @Override
    protected void onStart() {
        // Refreshes the header each time the activity becomes visible, so edits made in
        // EditPersonalAty show on return. It uses views bound in initView, which must therefore
        // have run first.
        super.onStart();
        UserBean userBean = DataCenter.sharedInstance().getUser();
        // The avatar is requested at 64 times Config.DENSITY per side, for example 192 by 192
        // pixels when DENSITY is 3.0.
        Picasso.with(this)
                .load(Config.baseUrl + "/media/avatar/" + userBean.getAvatar())
                .resize((int)(64*Config.DENSITY), (int)(64*Config.DENSITY))
                .placeholder(R.drawable.discover_head_default)
                .into(iv_avatar);
        tv_name.setText(userBean.getNick_name());
        tv_declaration.setText(userBean.getSignature());
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("个人主页");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(this);

        // The right nav button is resized to 19 times Config.DENSITY per side before its edit icon
        // is set.
        ViewGroup.LayoutParams lp = btn_nav_right.getLayoutParams();
        lp.width = (int)(19*Config.DENSITY);
        lp.height = (int)(19*Config.DENSITY);
        btn_nav_right.setLayoutParams(lp);
        btn_nav_right.setBackgroundResource(R.drawable.personal_edit_btn);
        btn_nav_right.setOnClickListener(this);


        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_declaration = (TextView) findViewById(R.id.tv_declaration);

        tv_all = (TextView) findViewById(R.id.tv_all);
        tv_month = (TextView) findViewById(R.id.tv_month);
        tv_threemonth = (TextView) findViewById(R.id.tv_threemonth);
        tv_year = (TextView) findViewById(R.id.tv_year);

        line_all = findViewById(R.id.line_all);
        line_month = findViewById(R.id.line_month);
        line_threemonth = findViewById(R.id.line_threemonth);
        line_year = findViewById(R.id.line_year);

        tv_all.setOnClickListener(this);
        tv_month.setOnClickListener(this);
        tv_threemonth.setOnClickListener(this);
        tv_year.setOnClickListener(this);

        // The screen starts on the all tab. A call to showRecordWithIndex(0) would return early at
        // this point, so the first request comes from loadServerData.
        selectedIndex = 0;

        listView = (ListView) findViewById(R.id.listView);
        transactionRecordAdapter = new TransactionRecordAdapter();
        listView.setAdapter(transactionRecordAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The four tabs map to indices 0-3, and the nav buttons are matched by the ids btn_left
        // and btn_right.
        switch (view.getId()) {
            case R.id.tv_all:
                showRecordWithIndex(0);
                break;
            case R.id.tv_month:
                showRecordWithIndex(1);
                break;
            case R.id.tv_threemonth:
                showRecordWithIndex(2);
                break;
            case R.id.tv_year:
                showRecordWithIndex(3);
                break;
            case R.id.btn_left:
                finish();
                break;
            case R.id.btn_right:
                Intent i = new Intent(this, EditPersonalAty.class);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    private void showRecordWithIndex(int index) {

        // Tapping the tab already shown does nothing, so it neither resends the request nor
        // restyles the tabs.
        if (selectedIndex == index) {
            return;
        }

        // selectedIndex must change before requestTradeRecords, which reads it for the date range
        // and captures it for the stale-reply check.
        selectedIndex = index;

        clearSelectionState();

        requestTradeRecords();

        // After the reset, only the chosen tab gets red text (0xffec463e) and a visible red
        // underline.
        switch (index) {
            case 0:
                tv_all.setTextColor(0xffec463e);
                line_all.setBackgroundColor(0xffec463e);
                line_all.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_month.setTextColor(0xffec463e);
                line_month.setBackgroundColor(0xffec463e);
                line_month.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_threemonth.setTextColor(0xffec463e);
                line_threemonth.setBackgroundColor(0xffec463e);
                line_threemonth.setVisibility(View.VISIBLE);
                break;
            case 3:
                tv_year.setTextColor(0xffec463e);
                line_year.setBackgroundColor(0xffec463e);
                line_year.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Resets every tab to the unselected look: dark text (0xff2c2c2c) and a hidden underline.
     * INVISIBLE keeps the underline's space, so the tab row does not shift.
     */
    private void clearSelectionState() {
        tv_all.setTextColor(0xff2c2c2c);
        line_all.setVisibility(View.INVISIBLE);
        tv_month.setTextColor(0xff2c2c2c);
        line_month.setVisibility(View.INVISIBLE);
        tv_threemonth.setTextColor(0xff2c2c2c);
        line_threemonth.setVisibility(View.INVISIBLE);
        tv_year.setTextColor(0xff2c2c2c);
        line_year.setVisibility(View.INVISIBLE);
    }


}
