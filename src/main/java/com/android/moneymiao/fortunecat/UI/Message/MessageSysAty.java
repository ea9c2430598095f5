/*
 * Shows the system notification list: initView wires the back button and title, then initData
 * requests the notices and fills mlist, which MessageSysAdapter renders. The network callback
 * parses a JSON array and turns each element's info object into a MessageCCBean with a date, a
 * time and the content. Each bean is appended to the shared mlist, and the adapter is notified
 * once parsing ends. Entries are added in reverse of the server's order. A date is kept only when
 * it differs from the date of the nearest earlier dated entry, so a run of same-day notices shows
 * its date once.
 */
package com.android.moneymiao.fortunecat.UI.Message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.MessageCCBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.Adapter.MessageSysAdapter;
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
 * 系统通知
 */
public class MessageSysAty extends BaseAty{

    private ListView mListView;

    private MessageSysAdapter mAdapter;

    /**
     * Backing list shared with the adapter; the callback changes it in place, so
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private List<MessageCCBean> mlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_sys);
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

        mListView = (ListView) findViewById(R.id.message_sys_listview);

        tv_title.setText("系统通知");

        initData();
    }

    public void initData(){
        Map<String,String> params = new HashMap<>();
        // An offset of 0 with a limit of 10000 asks for all notices in one page.
        params.put("offset","0");
        params.put("limit","10000");
        get(Config.sysinform,params,new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                try {
                    JSONArray jsonarray = new JSONArray(successStr);
                    int len = jsonarray.length();
                    // Walks the array from its last element to its first, so mlist holds the
                    // notices in reverse of the server's order.
                    for(int i =len - 1 ;i >= 0 ;i--){
                        JSONObject notice = jsonarray.getJSONObject(i);
                        JSONObject info = (JSONObject) notice.get("info");
                        String updateTime = (String) info.get("update_time");
                        // update_time is split at its space: the part before is the date, and the
                        // first five characters of the part after are hours and minutes, so a time
                        // of "14:22:10" becomes "14:22".
                        String date = updateTime.split(" ")[0];            // 日期
                        String time = updateTime.split(" ")[1].substring(0,5);     // 时间
                        String content = (String) info.get("content");          // 通知内容

                        MessageCCBean entity = new MessageCCBean();
                        // 与上一条带日期的通知同日时不再显示日期
                        if(mlist.size() > 0){
                            String beforedate = null;
                            int j = 1;
                            // Steps back from the end of mlist to the nearest entry whose date is
                            // not null; the loop ends because the first entry added always keeps
                            // its date.
                            do{
                                beforedate = mlist.get(mlist.size() - j).getDate();
                                j = j + 1;
                            }while (beforedate == null);
                            if(beforedate.equals(date))
                                entity.setDate(null);
                            else
                                entity.setDate(date);
                        }else{
                            entity.setDate(date);
                        }

                        entity.setTime(time);
                        entity.setContent(content);
                        mlist.add(entity);
                    }

                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Still refreshes, so notices parsed before the bad element stay visible.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // The adapter is attached after the request is issued; the callback notifies this same
        // instance over the same list.
        mAdapter = new MessageSysAdapter(this,mlist);
        mListView.setAdapter(mAdapter);
    }
}
