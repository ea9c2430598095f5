/*
 * Shows the user's withdrawal and recharge records in one list, newest first. initView sets the
 * title and back button, binds RechargeAdapter to the ListView and then calls
 * requestRechargeRecord. That request's success callback rebuilds rechargeArrayList from the
 * response's cash_record and recharge_record arrays, sorts it with RechargeRecordComparator and
 * notifies the adapter. The adapter reads the field on every call, so swapping in a new list and
 * notifying is enough to redraw. Cash rows are built with 0 and recharge rows with 1 as the first
 * constructor argument, and getView picks wording and money colour from getDisplay_state and
 * getTrade_state.
 */
package com.android.moneymiao.fortunecat.UI.Mine.Account;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.CashRecordBean;
import com.android.moneymiao.fortunecat.Model.RechargeDisplayBean;
import com.android.moneymiao.fortunecat.Model.RechargeRecordBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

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

public class RechargeRecordAty extends BaseAty {

    private ListView listView;
    private RechargeAdapter rechargeAdapter;
    /**
     * Shared by the network callback, which replaces it, and the adapter, which reads it. It
     * starts empty, so the list shows no rows until a response arrives.
     */
    private ArrayList<RechargeDisplayBean> rechargeArrayList = new ArrayList<RechargeDisplayBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record_aty);
    }

    @Override
    protected void initView() {
        super.initView();

        tv_title.setText("充值/提现记录");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView)findViewById(R.id.listView);
        rechargeAdapter = new RechargeAdapter();
        listView.setAdapter(rechargeAdapter);

        // Sent only after the adapter exists, because the success callback calls
        // rechargeAdapter.notifyDataSetChanged.
        requestRechargeRecord();
    }

    /**
     * Fetches both record kinds in one GET, maps each kind to RechargeDisplayBean and merges them
     * into a single list for the adapter.
     */
    private void requestRechargeRecord(){
        Map<String,String> params = new HashMap<>();
        // Both bounds are constants, so every request asks for the same wide span.
        params.put("start_date","2008-01-01");
        params.put("end_date","2050-01-01");
        get(Config.rechargeRecordsRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                // 构建数据.
                rechargeArrayList = new ArrayList<RechargeDisplayBean>();

                try {
                    JSONObject jsonObject = new JSONObject(successStr);
                    String cash_recordsStr = jsonObject.getString("cash_record");
                    JSONArray jsonArray = new JSONArray(cash_recordsStr);
                    for(int i=0;i<jsonArray.length();i++) {
                        String cash_recordStr = jsonArray.getString(i);
                        CashRecordBean cashRecordBean = JSON.parseObject(cash_recordStr, CashRecordBean.class);
                        // The cash record's state is passed through unchanged, and getView shows
                        // state 1 as withdrawal in progress.
                        RechargeDisplayBean rechargeDisplayBean = new RechargeDisplayBean(0, cashRecordBean.getCreate_time(), cashRecordBean.getUser_alipay(), cashRecordBean.getTotal_amount(), cashRecordBean.getState());
                        rechargeArrayList.add(rechargeDisplayBean);
                    }

                    String recharge_recordsStr = jsonObject.getString("recharge_record");
                    JSONArray rechargeJsonArray = new JSONArray(recharge_recordsStr);
                    for(int i=0;i<rechargeJsonArray.length();i++){
                        String recharge_recordStr = rechargeJsonArray.getString(i);
                        RechargeRecordBean rechargeRecordBean = JSON.parseObject(recharge_recordStr, RechargeRecordBean.class);
                        // Only the exact string TRADE_SUCCESS maps to 1. Any other trade state
                        // becomes 0, which getView labels as a failed recharge.
                        int success = 0;
                        if(rechargeRecordBean.getTrade_state().equals("TRADE_SUCCESS")){
                            success = 1;
                        }
                        RechargeDisplayBean rechargeDisplayBean = new RechargeDisplayBean(1, rechargeRecordBean.getTrade_pay_time(), rechargeRecordBean.getBuyer_email(), rechargeRecordBean.getTotal_amount(), success);
                        rechargeArrayList.add(rechargeDisplayBean);
                    }

                    // 排序.
                    RechargeRecordAty.RechargeRecordComparator rechargeRecordComparator = new RechargeRecordAty.RechargeRecordComparator();
                    // Collections.sort is stable, so records whose times compare equal keep their
                    // build order, with cash records before recharge records.
                    Collections.sort(rechargeArrayList, rechargeRecordComparator);

                    rechargeAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    // On a parse error the records read so far are shown unsorted.
                    e.printStackTrace();
                    rechargeAdapter.notifyDataSetChanged();
                }

            }

        });
    }

    private class RechargeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rechargeArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return rechargeArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change whenever the list is re-sorted or
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RechargeDisplayBean item = (RechargeDisplayBean) getItem(position);

            View cell = null;
            ViewHolder holder = null;
            // Only a fresh row inflates the layout and looks up its views. A recycled row reuses
            // the ViewHolder stored in its tag.
            if(null == convertView){
                cell = LayoutInflater.from(RechargeRecordAty.this).inflate(R.layout.recharge_record_cell,null);
                holder = new ViewHolder();
                holder.tag = (TextView)cell.findViewById(R.id.tv_tag);
                holder.time = (TextView)cell.findViewById(R.id.tv_time);
                holder.account = (TextView)cell.findViewById(R.id.tv_account);
                holder.money = (TextView)cell.findViewById(R.id.tv_money);
                cell.setTag(holder);
            }else{
                cell = convertView;
                holder = (ViewHolder)cell.getTag();
            }

            holder.time.setText(item.getTime());
            holder.account.setText("支付宝账号：" + item.getUser_alipay());
            // Two decimals are always shown, so an amount of 12.5 is displayed as 12.50 followed
            // by 元.
            holder.money.setText(String.format("%.2f",item.getTotal_amout()) + "元");

            // Text and colour are both set in every branch, so a recycled row never keeps the
            // label or colour of the record it last showed.
            if(item.getDisplay_state() == 0){
                if(item.getTrade_state() == 1){
                    holder.tag.setText("提现处理中...");
                }else {
                    holder.tag.setText("提现");
                }
                holder.money.setTextColor(Color.RED);
            }else{
                if(item.getTrade_state() == 1){
                    holder.tag.setText("充值");
                }else{
                    holder.tag.setText("充值失败");
                }
                // An ARGB value with full alpha, giving the green used for recharges.
                holder.money.setTextColor(0xff5ed33e);
            }

            return cell;
        }

        class ViewHolder{
            TextView tag;
            TextView time;
            TextView account;
            TextView money;
        }
    }

    /**
     * Orders records by their time string, parsed as yyyy-MM-dd HH:mm:ss.
     */
    private class RechargeRecordComparator implements Comparator<RechargeDisplayBean>{

        @Override
        public int compare(RechargeDisplayBean lhs, RechargeDisplayBean rhs) {
            int result = 0;
            String lhsDateStr = lhs.getTime();
            String rhsDateStr = rhs.getTime();
            // A new formatter is made on each comparison, so no SimpleDateFormat instance is
            // shared between calls.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date lhsDate = sdf.parse(lhsDateStr);
                Date rhsDate = sdf.parse(rhsDateStr);
                // Newest records first.
                if(lhsDate.before(rhsDate)){
                    // If lhs is at 09:00 and rhs at 10:00 on the same day, the result is 1, so rhs
                    // sorts ahead of lhs.
                    result = 1;
                }else if(lhsDate.after(rhsDate)){
                    result = -1;
                }
            } catch (ParseException e) {
                // When either time string fails to parse, result stays 0 and the two records count
                // as equal.
                e.printStackTrace();
            }

            return result;
        }
    }

}
