/*
 * Shows a list of guide articles for one category and opens the chosen article in a web page. The
 * list URL, page title and category tag come from the launching Intent; requestData fetches the
 * list and appends one GuideItemBean per entry to guideItems, and the inner adapter renders that
 * same list. A row tap builds an article URL from the tag and the item id. When the title is the
 * FAQ title, a bottom button opens the feedback page.
 */
package com.android.moneymiao.fortunecat.UI.Discover;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.GuideItemBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Mine.FeedbackAty;
import com.android.moneymiao.fortunecat.UI.Web.BaseWebAty;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideListAty extends BaseAty {

    private ListView listView;
    private String url; //列表数据的url
    private String title; //页面标题
    private String tag; //分类标签
    /**
     * Backing list shared by the adapter and the row click handler. It is only appended to, by
     * requestData, so a row position is always a valid index once that row is shown.
     */
    private ArrayList<GuideItemBean> guideItems = new ArrayList<>(); //列表每行数据

    private GuideListAdapter guideListAdapter;

    private Button btn_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_list_aty);
    }

    @Override
    protected void loadIntentData() {
        super.loadIntentData();
        // All three extras are read here. url feeds requestData, title feeds the header and the
        // FAQ check, and tag is placed in every article URL.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        tag = getIntent().getStringExtra("tag");
    }

    @Override
    protected void loadServerData() {
        super.loadServerData();
        requestData();
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText(title);

        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_nav_right.setVisibility(View.INVISIBLE);

        listView = (ListView) findViewById(R.id.listView);
        guideListAdapter = new GuideListAdapter();
        listView.setAdapter(guideListAdapter);

        //每行的点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ListView has no header rows, so the click position maps straight to an index
                // in guideItems.
                GuideItemBean itemBean = guideItems.get(position);
                Intent i_web = new Intent(GuideListAty.this, BaseWebAty.class);
                // For example, tag "AB" and an item id of 7 give baseUrl + "/discovers/info/AB/7".
                i_web.putExtra("urlStr", Config.baseUrl + "/discovers/info/"+tag+"/"+itemBean.getId());
                System.out.println(itemBean.getContent());
                i_web.putExtra("navStr", itemBean.getTitle());
                startActivity(i_web);
            }
        });

        //常见问题底部显示 反馈按钮
        btn_bottom = (Button) findViewById(R.id.btn_bottom);
        // title is dereferenced here, so the launching Intent must supply the title extra. For any
        // other title the button keeps whatever visibility the layout gives it.
        if (title.equals("常见问题")){
            btn_bottom.setVisibility(View.VISIBLE);
            btn_bottom.setText("问题反馈");
            btn_bottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(GuideListAty.this,FeedbackAty.class);
                    // The tag "QS" tells FeedbackAty which kind of feedback this is.
                    i.putExtra("tag","QS");
                    startActivity(i);
                }
            });
        }
    }

    //加载列表数据
    private void requestData(){
        // Asynchronous GET on the URL from the Intent. The callback runs later, so the list stays
        // empty until onResponse adds rows.
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(GuideListAty.this,e.getMessage(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                System.out.println(response);
                try {
                    JSONObject responseJson = new JSONObject(response);
                    // The cast unboxes the value, so "code" must arrive as a JSON integer for the
                    // code path below to run.
                    int code = (int)responseJson.get("code");
                    if (code == 0){
                        JSONArray jsonArray = (JSONArray) responseJson.get("message");
                        for (int i=0; i<jsonArray.length();i++){
                            String jsonString = jsonArray.getString(i);
                            // Each array element is an object whose "info" value is read as a
                            // string and bound to GuideItemBean by fastjson. For example,
                            // {"info":{"id":7,"title":"..."}} yields one bean with id 7.
                            GuideItemBean itemBean = JSON.parseObject(new JSONObject(jsonString).getString("info"),GuideItemBean.class);
                            guideItems.add(itemBean);
                        }
                        // Called once after the whole batch is added, so the ListView redraws a
                        // single time.
                        guideListAdapter.notifyDataSetChanged();
                    }
                    else {
                        // On a non-zero code the "message" field holds error text rather than an
                        // array, so it is shown as-is.
                        Toast.makeText(GuideListAty.this,""+responseJson.get("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GuideListAty.this,""+e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //加载信息列表中每行的数据
    private class GuideListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return guideItems.size();
        }

        @Override
        public Object getItem(int i) {
            return guideItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position; the real item id is read from the bean when a row
            // is clicked.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            GuideItemBean item = (GuideItemBean) getItem(i);
            ViewHolder viewHolder;
            // Standard view recycling: a new cell is inflated only when the ListView has none to
            // reuse. The ViewHolder is kept in the view tag so that reused cells skip
            // findViewById.
            if (view == null){
                view = LayoutInflater.from(GuideListAty.this).inflate(R.layout.discover_guidelist_cell,null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.tv_title);
                view.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.title.setText(item.getTitle());
            return view;
        }

        class ViewHolder{
            TextView title;
        }
    }


}
