/*
 * Lists the user's vouchers and styles each row by its state. initView sets the title and back
 * button, attaches VocherAdapter to the ListView and calls requestVouchers. The success callback
 * parses the response as a JSON array of UserVocherBean, replaces userVocherBeanArrayList and
 * notifies the adapter. getView first applies a greyed default with the red badge visible, then
 * overrides that default per state, so colours and backgrounds left on a recycled row are reset on
 * each bind.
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
import com.android.moneymiao.fortunecat.Model.UserVocherBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class VocherAty extends BaseAty {

    private ListView listView;
    private VocherAdapter vocherAdapter;
    /**
     * Read by the adapter on every call and replaced by the request callback. It starts empty, so
     * no rows show before data arrives.
     */
    private ArrayList<UserVocherBean> userVocherBeanArrayList = new ArrayList<UserVocherBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocher_aty);
    }

    @Override
    protected void loadServerData() {
        // Only delegates to the base class. Vouchers are requested from initView instead.
        super.loadServerData();
    }

    /**
     * Fetches the vouchers with no query parameters and fills the list the adapter reads.
     */
    private void requestVouchers(){
        get(Config.vouchersRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                // Building a new list means a repeated request replaces rows rather than adding
                // duplicates.
                userVocherBeanArrayList = new ArrayList<UserVocherBean>();

                try {
                    // The response body itself must be a JSON array. Each element is then mapped
                    // to UserVocherBean by fastjson.
                    JSONArray jsonArray = new JSONArray(successStr);
                    for(int i=0;i<jsonArray.length();i++) {
                        String vocherStr = jsonArray.getString(i);
                        UserVocherBean userVocherBean = JSON.parseObject(vocherStr, UserVocherBean.class);
                        userVocherBeanArrayList.add(userVocherBean);
                    }

                    vocherAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();

        tv_title.setText("代金券");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView)findViewById(R.id.listView);
        vocherAdapter = new VocherAdapter();
        listView.setAdapter(vocherAdapter);

        // Sent after the adapter is attached, because the callback calls
        // vocherAdapter.notifyDataSetChanged.
        requestVouchers();
    }

    private class VocherAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userVocherBeanArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return userVocherBeanArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not tied to a particular voucher.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserVocherBean userVocherBean = (UserVocherBean)getItem(position);

            View cell = null;
            ViewHolder holder = null;
            // A new row inflates vocher_cell and caches its views in a ViewHolder. A recycled row
            // reads that holder back from its tag.
            if(convertView == null){
                cell = LayoutInflater.from(VocherAty.this).inflate(R.layout.vocher_cell,null);
                holder = new ViewHolder();
                holder.value = (TextView)cell.findViewById(R.id.tv_value);
                holder.valueTag = (TextView)cell.findViewById(R.id.tv_value_tag);
                holder.date = (TextView)cell.findViewById(R.id.tv_date);
                holder.vocher = (TextView)cell.findViewById(R.id.tv_vocher);
                holder.useState = (TextView)cell.findViewById(R.id.tv_useState);
                holder.cell = cell.findViewById(R.id.cell);
                cell.setTag(holder);
            }else{
                cell = convertView;
                holder = (ViewHolder)cell.getTag();
            }

            // The value is turned into a String before being passed to setText.
            holder.value.setText(userVocherBean.getVoucher().getValue() + "");
            // Keeps only the text before the first space, so an expiry written as yyyy-MM-dd
            // HH:mm:ss shows just yyyy-MM-dd.
            String date = userVocherBean.getVoucher().getExpire_time().split(" ")[0];
            holder.date.setText("有效期至" + date);
            // These lines set the greyed look with a visible red badge, which states 2 to 5 keep
            // and state 1 overrides.
            holder.value.setTextColor(0xffaaaaaa);
            holder.valueTag.setTextColor(0xffaaaaaa);
            holder.date.setTextColor(0xffc1c1c1);
            holder.vocher.setTextColor(0xffc1c1c1);
            holder.cell.setBackgroundResource(R.drawable.vocher_back_fail);
            holder.useState.setVisibility(View.VISIBLE);
            holder.useState.setBackgroundColor(Color.RED);

            // State 1 gets the active look with the badge hidden. States 2 to 5 keep the grey look
            // and only change the badge text, and state 2 also turns the badge green. Any other
            // state keeps the defaults set above.
            switch (userVocherBean.getState()){
                case 1:
                    holder.value.setTextColor(0xffeb463d);
                    holder.valueTag.setTextColor(0xffeb463d);
                    holder.date.setTextColor(0xff696969);
                    holder.vocher.setTextColor(0xff696969);
                    holder.cell.setBackgroundResource(R.drawable.vocher_back_ok);
                    holder.useState.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    // Replaces the default red badge so that used vouchers are marked in green.
                    holder.useState.setBackgroundColor(0xff5ed33e);
                    holder.useState.setText("已使用");
                    break;
                case 3:
                    holder.useState.setText("已过期");
                    break;
                case 4:
                    holder.useState.setText("已作废");
                    break;
                case 5:
                    holder.useState.setText("使用中");
                    break;
            }

            return cell;
        }

        class ViewHolder{
            TextView value;
            TextView valueTag;
            TextView date;
            TextView vocher;
            TextView useState;
            View cell;
        }
    }

}
