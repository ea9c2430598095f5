/*
 * Searches stocks as the user types and lets them add or drop each result from the focus list held
 * by DataCenter. Every text change calls requestSearch, which swaps searchStockList for a fresh
 * empty list, redraws, and sends a GET whose JSON array reply is parsed into StockBeans appended
 * to that list. SearchStockAdapter draws whatever searchStockList holds at the time, so that field
 * is the state shared by the request, the adapter and the row click handler. Tapping a row opens
 * StockWebAty for that stock; cancel calls NetworkUtil.update_substocks and then closes the
 * screen.
 */
package com.android.moneymiao.fortunecat.UI.Optional;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Web.StockWebAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.android.moneymiao.fortunecat.Util.NetworkUtil;
import com.android.moneymiao.fortunecat.Util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStock_Aty extends BaseAty {

    private Button btn_cancel;
    private EditText ed_search;
    private ListView searchListView;

    private SearchStockAdapter searchStockAdapter ;
    /**
     * The adapter and the click listener read this field directly, and requestSearch swaps in a
     * new list on each edit, so only that edit's reply may keep a reference to it.
     */
    private ArrayList<StockBean> searchStockList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView looks these views up by id, so it can only find them once this layout has been
        // set.
        setContentView(R.layout.activity_search_stock__aty);
    }

    @Override
    protected void initView(){
        super.initView();
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // update_substocks runs before finish, so it comes after every focus toggle made in this
        // screen's list.
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改通知行情数据的股票列表
                NetworkUtil networkUtil = new NetworkUtil(SearchStock_Aty.this);
                networkUtil.update_substocks();
                SearchStock_Aty.this.finish();
            }
        });
        ed_search = (EditText) findViewById(R.id.ed_search);
        // A plain float size is taken in sp, so this text scales with the user's font setting.
        ed_search.setTextSize(16);
        ed_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, deletes included, so typing 600 sends three requests ("6",
                // "60", "600") and clearing the box sends an empty query.
                requestSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchListView = (ListView) findViewById(R.id.listView);
        searchStockAdapter = new SearchStockAdapter();
        searchListView.setAdapter(searchStockAdapter);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter reads the same searchStockList, so position picks the stock drawn in
                // the tapped row.
                StockBean stock = searchStockList.get(position);
                Intent i_stockweb = new Intent(SearchStock_Aty.this, StockWebAty.class);
                // StockWebAty has to read these exact extra keys to get the name and code.
                i_stockweb.putExtra("stockName",stock.getName());
                i_stockweb.putExtra("stockCode",stock.getCode());
                startActivity(i_stockweb);
            }
        });
    }

    private void requestSearch(String searchWord) {
        // Each query starts from an empty list, so old results vanish as soon as the text changes.
        // The callback adds to its own query's list, which is no longer shown once a later edit
        // has replaced it.
        final ArrayList<StockBean> queryList = new ArrayList<>();
        searchStockList = queryList;
        // Redraw at once so the previous query's rows disappear before the reply arrives.
        searchStockAdapter.notifyDataSetChanged();
        Map<String,String> params = new HashMap<>();
        params.put("content",searchWord);
        // Asks for the first page of at most ten matches.
        params.put("offset","0");
        params.put("limit","10");
        // Digits-only input searches by code, anything else by name: "600" sends type=code, "abc"
        // sends type=name.
        if(StringUtil.isNumeric(searchWord)) {
            params.put("type","code");
        } else {
            params.put("type","name");
        }
        get(Config.searchRoute, params, new NetWorkCallBack(){
            @Override
            public void successCallBack(String successStr) {
                try {
                    // The reply must be a JSON array of objects, each with "code" and "name";
                    // otherwise a JSONException jumps to the catch, and stocks added before the
                    // bad element stay listed.
                    JSONArray jsonArray = new JSONArray(successStr);
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                        // Only code and name come from the reply; the last two StockBean arguments
                        // are fixed at "0.00" for every result.
                        StockBean stockBean = new StockBean(jsonObject.getString("code"),jsonObject.getString("name"),"0.00","0.00");
                        queryList.add(stockBean);
                        // Notifying per item redraws after each stock, ten times for a full page;
                        // for an outdated query it just redraws the current list unchanged.
                        searchStockAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }
        } );
    }




    /**
     * Every method reads the searchStockList field on each call instead of holding a list, which
     * is why requestSearch can reassign the field and then notify.
     */
    private class SearchStockAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return searchStockList.size();

        }

        @Override
        public Object getItem(int position) {
            return searchStockList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they do not stay with a stock when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final StockBean stockBean = (StockBean) getItem(position);
            View returnView;
            ViewHolder viewHolder;
            // A fresh row is inflated only when no recycled one is given; its ViewHolder rides in
            // the tag so reused rows skip the findViewById lookups.
            if(convertView == null) {
                returnView = LayoutInflater.from(SearchStock_Aty.this).inflate(R.layout.searchlist_cell,null);
                viewHolder = new ViewHolder();
                viewHolder.stockName = (TextView) returnView.findViewById(R.id.tv_stockName);
                viewHolder.stockCode = (TextView) returnView.findViewById(R.id.tv_stockCode);
                viewHolder.focusButton = (Button) returnView.findViewById(R.id.btn_focus);
                returnView.setTag(viewHolder);
            } else {
                returnView = convertView;
                viewHolder = (ViewHolder)returnView.getTag();
            }
            viewHolder.stockName.setText(stockBean.getName());
            viewHolder.stockCode.setText(stockBean.getCode());
            // A containsStock result of -1 selects the unfocused look; any other value selects the
            // focused one.
            if(DataCenter.sharedInstance().containsStock(stockBean)==-1) {
                viewHolder.focusButton.setBackgroundResource(R.drawable.search_focus_btn_unfocused);
            } else {
                viewHolder.focusButton.setBackgroundResource(R.drawable.search_focus_btn_focused);
            }
            // A recycled row may now show a different stock, so a new listener is set on each
            // bind, capturing this position's stockBean.
            viewHolder.focusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Toggles on the current state: an absent stock is inserted at the top of the
                    // focus list, a present one is removed.
                    if(DataCenter.sharedInstance().containsStock(stockBean)==-1) {
                        DataCenter.sharedInstance().insertFocusStockTop(stockBean);
                    } else {
                        DataCenter.sharedInstance().removeFocusStock(stockBean);
                    }
                    // Redrawing re-runs getView, which checks containsStock again and switches the
                    // button's background.
                    searchStockAdapter.notifyDataSetChanged();


                }
            });
            return  returnView;
        }


        class ViewHolder{
            TextView stockName,stockCode;
            Button focusButton;
        }
    }

}
