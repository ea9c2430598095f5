/*
 * Builds the Discover screen: a rotating banner of tip cover images above a pull-to-refresh list
 * of recent user trades, plus two buttons that open guide lists. Both data sets sit in activity
 * fields that the two inner adapters read directly. Each request method swaps in a new list, fills
 * it from the server reply, and then calls notifyDataSetChanged on its adapter. onStart fetches
 * both sets, while a pull-down refetches only the trades. A banner tap hands the tip's HTML
 * content, its dash-separated stock codes and its title to DiscoverTipAty, and the right nav
 * button opens stock search.
 */
package com.android.moneymiao.fortunecat.UI.Discover;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.DiscoverTipBean;
import com.android.moneymiao.fortunecat.Model.UserTradeBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Optional.SearchStock_Aty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverAty extends BaseAty implements View.OnClickListener {

    private final static String TAG = "DiscoverAty";

    private RollPagerView mRollPagerView;
    private DiscoverScrollPagerAdapter discoverScrollPagerAdapter;
    private TradeMessageListAdapter tradeMessageListAdapter;

    private ListView listView;
    PtrFrameLayout ptrFrameLayout;
    private Button btn_guide;
    private Button btn_school;

    /**
     * The adapters read these fields on every getCount and getView call, so replacing the
     * reference changes what they show; notifyDataSetChanged then makes the views redraw from the
     * new list.
     */
    private ArrayList<UserTradeBean> userTrades = new ArrayList<>();
    private ArrayList<DiscoverTipBean> discoverTips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_aty);
    }

    @Override
    protected void initView() {
        super.initView();

        //设置导航栏
        tv_title.setText("发现");
        btn_nav_left.setVisibility(View.INVISIBLE);
        btn_nav_right.setBackgroundResource(R.drawable.search_btn);
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加自选股
                Intent i = new Intent(DiscoverAty.this, SearchStock_Aty.class);
                startActivity(i);
            }
        });
        //改变按钮大小,转为px单位
        ViewGroup.LayoutParams lp = btn_nav_right.getLayoutParams();
        // Config.DENSITY scales 23 dp to pixels, so with a density of 3.0 the search button
        // becomes 69 × 69 px, truncated to int.
        lp.width = (int) (Config.DENSITY*23);
        lp.height = (int) (Config.DENSITY*23);
        btn_nav_right.setLayoutParams(lp);

        //scrollview 下滑视图
        mRollPagerView = (RollPagerView) findViewById(R.id.pagerView);
        // The banner's page dots are opaque white for the current page and semi-transparent white
        // (alpha 0x88) for the others.
        mRollPagerView.setHintView(new ColorPointHintView(this, Color.WHITE, 0x88FFFFFF));
        discoverScrollPagerAdapter = new DiscoverScrollPagerAdapter();
        mRollPagerView.setAdapter(discoverScrollPagerAdapter);

        btn_guide = (Button) findViewById(R.id.btn_guide);
        btn_guide.setOnClickListener(this);
        btn_school = (Button) findViewById(R.id.btn_school);
        btn_school.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listView);
        tradeMessageListAdapter = new TradeMessageListAdapter();
        listView.setAdapter(tradeMessageListAdapter);
        ptrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        // The pull-down gesture refetches only the trade list, while the banner tips reload only
        // through onStart.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestTradeData();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tips and trades are requested in onStart, so they reload every time this screen becomes
        // visible again.
        requestTipData();
        requestTradeData();
    }

    //获取logic数据，来自网络
    private void requestTipData() {
        get(Config.discoverTipRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                try {
                    // The reply body is parsed as a JSON array, and each element is turned back
                    // into text and mapped to a DiscoverTipBean by fastjson. The list is replaced
                    // before parsing, so a bad reply leaves only the tips parsed before the
                    // failure, or none if the body isn't an array.
                    discoverTips = new ArrayList<DiscoverTipBean>();
                    JSONArray jsonArray = new JSONArray(successStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String jsonString = jsonArray.getString(i);
                        DiscoverTipBean discoverTipBean = JSON.parseObject(jsonString, DiscoverTipBean.class);
                        discoverTips.add(discoverTipBean);
                    }
                    //刷新数据
                    discoverScrollPagerAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The pager is refreshed even on a parse failure, so the banner matches
                    // whatever was parsed before the error.
                    discoverScrollPagerAdapter.notifyDataSetChanged();
                }

            }
        });


    }

    private void requestTradeData() {

        // The list is cleared when the request is sent, not when it returns, and entries are
        // appended later in onResponse.
        userTrades = new ArrayList<UserTradeBean>();

        String url = Config.baseUrl + Config.tradeAnnouncementsNewRoute;
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A network failure shows a toast with the exception message, and the list
                        // stays as it was cleared at request time.
                        Toast.makeText(DiscoverAty.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        //JSON的解析类对象
                        try {
                            JSONObject responseJson = new JSONObject(response);
                            // The reply carries code and message. With code 0, message holds the
                            // trade array; with any other code, message is treated as text and
                            // shown in a toast.
                            int code = (int) responseJson.get("code");
                            if (code == 0) {
                                JSONArray jsonArray = (JSONArray) responseJson.get("message");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    String jsonString = jsonArray.getString(i);
                                    UserTradeBean userTradeBean = JSON.parseObject(jsonString, UserTradeBean.class);
                                    userTrades.add(userTradeBean);
                                }
                                tradeMessageListAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(DiscoverAty.this, "" + responseJson.get("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(DiscoverAty.this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // This ends the pull-to-refresh indicator once the request finishes,
                        // whether it succeeded or failed, including the requests started from
                        // onStart.
                        ptrFrameLayout.refreshComplete();
                    }
                });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both buttons open GuideListAty at page 0 of a server list, and the tag matches the
            // url's path segment (NG or IS), with the title passed alongside.
            case R.id.btn_guide:
                Intent i_guide = new Intent(this, GuideListAty.class);
                i_guide.putExtra("url", Config.baseUrl + "/discovers/info/NG/page/0/");
                i_guide.putExtra("tag", "NG");
                i_guide.putExtra("title", "新手入门");
                startActivity(i_guide);
                break;
            case R.id.btn_school:
                Intent i_school = new Intent(this, GuideListAty.class);
                i_school.putExtra("url", Config.baseUrl + "/discovers/info/IS/page/0/");
                i_school.putExtra("tag", "IS");
                i_school.putExtra("title", "投资学堂");
                startActivity(i_school);
                break;
        }
    }

    /**
     * Rows mirror userTrades by index, and each item id is simply the row's position.
     */
    private class TradeMessageListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userTrades.size();
        }

        @Override
        public Object getItem(int i) {
            return userTrades.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // The avatar loads from baseUrl/media/avatar/<avatar>, resized to 50 dp square, with a
            // placeholder shown until it arrives. The win rate is sell_win_times divided by
            // sell_times, times 100, truncated to int, so 7 wins in 9 sells shows as 77%.
            UserTradeBean userTradeBean = (UserTradeBean) getItem(i);

            View returnView;
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered. The ViewHolder kept as the
            // row's tag spares recycled rows the findViewById lookups.
            if (view == null) {
                returnView = LayoutInflater.from(DiscoverAty.this).inflate(R.layout.discover_trademessage_cell, null);
                viewHolder = new ViewHolder();
                viewHolder.head = (CircleImageView) returnView.findViewById(R.id.iv_head);
                viewHolder.name = (TextView) returnView.findViewById(R.id.tv_name);
                viewHolder.buyTag = (TextView) returnView.findViewById(R.id.tv_buyTag);
                viewHolder.stackCode = (TextView) returnView.findViewById(R.id.tv_stackCode);
                viewHolder.stackPrice = (TextView) returnView.findViewById(R.id.tv_stackPrice);
                viewHolder.date = (TextView) returnView.findViewById(R.id.tv_date);
                viewHolder.time = (TextView) returnView.findViewById(R.id.tv_time);
                returnView.setTag(viewHolder);
            } else {
                returnView = view;
                viewHolder = (ViewHolder) returnView.getTag();
            }

            //加载图片
            Picasso.with(DiscoverAty.this)
                    .load(Config.baseUrl + "/media/avatar/" + userTradeBean.getUser_info().getAvatar())
                    .resize((int) (Config.DENSITY * 50), (int) (Config.DENSITY * 50))
                    .placeholder(R.drawable.discover_head_default)
                    .into(viewHolder.head);

            //设置用户 名称和交易次数和胜率
            viewHolder.name.setText(userTradeBean.getUser_info().getNick_name() +
                    "（交易" + userTradeBean.getUser_trade_summary().getSell_times() +
                    "笔，胜率" + (int) (((float) userTradeBean.getUser_trade_summary().getSell_win_times() /
                    (float) userTradeBean.getUser_trade_summary().getSell_times()) * 100) + "%）");

            // Trade type 1 is shown as a buy with its fill price, and every other type is shown as
            // a sell with its yield.
            if (userTradeBean.getTrade_info().getType() == 1) {
                //设置买入标记以及成交价
                viewHolder.buyTag.setText("买入");
                // succ_amount is divided by 100, so a stored 2535 displays as 25.35元.
                viewHolder.stackPrice.setText("成交价" + userTradeBean.getTrade_info().getSucc_amount() / 100.0f + "元");
            } else {
                viewHolder.buyTag.setText("卖出");
                //设置收益率
                String rate = String.format("%.2f", userTradeBean.getTrade_info().getYield());
                // The yield is formatted to two decimals, so 3.14159 shows as 3.14%.
                viewHolder.stackPrice.setText("收益率" + rate + "%");
            }

            //设置股票名称和 编码
            viewHolder.stackCode.setText("（" + DataCenter.sharedInstance().getStockInfoByStockCode(userTradeBean.getTrade_info().getStock()).getName() + "）" +
                    userTradeBean.getTrade_info().getStock());

            //日期和时间
            String[] strArray = userTradeBean.getTrade_info().getDeal_time().split(" ");
            // deal_time must contain a space between date and time. The first part fills the date
            // field, the second fills the time field, and any further parts are dropped.
            viewHolder.date.setText(strArray[0]);
            viewHolder.time.setText(strArray[1]);

            return returnView;
        }

        /**
         * The holder caches a row's child views, and one instance is attached as the tag of each
         * inflated row.
         */
        class ViewHolder {

            CircleImageView head;
            TextView name;
            TextView buyTag;
            TextView stackCode;
            TextView stackPrice;
            TextView date;
            TextView time;

        }
    }

    /**
     * Banner pages are built on demand, one full-size ImageView per tip, with the cover image
     * stretched to fill it by FIT_XY.
     */
    private class DiscoverScrollPagerAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, final int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            Picasso.with(DiscoverAty.this).load(discoverTips.get(position).getCover()).into(view);
            view.setLayoutParams(new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // A tap reads discoverTips by position at click time. It sends the extras that
            // DiscoverTipAty.loadIntentData reads: the HTML content, the dash-separated stock
            // codes and the title.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(DiscoverAty.this, DiscoverTipAty.class);
                    i.putExtra("content", discoverTips.get(position).getInfo().getContent());
                    i.putExtra("stocks", discoverTips.get(position).getStocks());
                    i.putExtra("title", discoverTips.get(position).getInfo().getTitle());
                    startActivity(i);
                }
            });
            return view;
        }

        @Override
        public int getCount() {
            // The page count follows discoverTips, so the banner stays empty until requestTipData
            // parses at least one tip.
            return discoverTips.size();
        }
    }
}
