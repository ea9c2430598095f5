/*
 * Shows investment-tips items: initData requests them for a fixed date range, and the callback
 * keeps only the first element of the returned array as a MessageWZBean in mlist, which
 * MessageWZAdapter renders. Tapping a row opens MessageWZDetailAty with that row's title and a
 * detail URL built from its image id. The list is shared by the callback, the adapter and the
 * click handler, so a tapped position indexes straight into mlist.
 */
package com.android.moneymiao.fortunecat.UI.Message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.MessageWZBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.Adapter.MessageWZAdapter;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 玩转投资
 */
public class MessageWZAty  extends BaseAty{

    private ListView mListView;

    private MessageWZAdapter mAdapter;

    /**
     * Holds at most one entry per response, since the callback adds a single bean.
     */
    private List<MessageWZBean> mlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_wztz);
    }

    @Override
    protected void initView() {
        super.initView();

        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.message_wztz_listview);

        tv_title.setText("玩转投资");

        initData();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("navStr",mlist.get(position).getTitle());
                // The detail URL is baseUrl followed by the imageinfo path and the id, so an id of
                // 42 gives a URL ending in "/discovers/imageinfo/IS/42".
                intent.putExtra("urlStr",Config.baseUrl + "/discovers/imageinfo/IS/" + mlist.get(position).getImgId());
                intent.setClass(MessageWZAty.this,MessageWZDetailAty.class);
                startActivity(intent);
            }
        });
    }

    public void initData(){
        Map<String,String> params = new HashMap<>();
        // The bounds are fixed rather than taken from the user, so every call asks for the same
        // range.
        params.put("start_date","2008-01-01");
        params.put("end_date","2050-01-01");
        get(Config.wztzinform,params,new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                try {
                    JSONArray jsonarray = new JSONArray(successStr);
                    // On an empty array this throws JSONException, which is caught below, and the
                    // list stays empty.
                    JSONObject notice = jsonarray.getJSONObject(0);
                    // 只取第一条信息
                    JSONObject info = (JSONObject) notice.get("info");
                    // The cover URL comes from the outer element, while id, title and content come
                    // from its nested info object.
                    String url = (String) notice.get("cover");
                    int imgId = (Integer) info.get("id");
                    String title = (String) info.get("title");
                    String content = (String) info.get("content");          // 通知内容

                    MessageWZBean entity = new MessageWZBean();
                    entity.setTitle(title);
                    entity.setContent(content);
                    entity.setImgUrl(url);
                    entity.setImgId(imgId);
                    mlist.add(entity);

                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        mAdapter = new MessageWZAdapter(this,mlist);
        mListView.setAdapter(mAdapter);
    }
}
