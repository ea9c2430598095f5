/*
 * A tab activity with five screens, one per tab, switched by five custom buttons rather than the
 * stock tab bar. Each click selects its tab by tag and marks only its own button as selected. A
 * badge shows how many system messages exceed an offset stored in the "sysMes" preferences under
 * "sysMesOffset", which defaults to 0, and it is hidden when none do. The count is refreshed by a
 * daemon timer every 300 s, which hands its result to a main-thread Handler, and directly by
 * updateSysMessageCount from onCreate, onStart and onResume. The timer is cancelled in onDestroy.
 */
package com.android.moneymiao.fortunecat.UI;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.Discover.DiscoverAty;
import com.android.moneymiao.fortunecat.UI.Message.MessageAty;
import com.android.moneymiao.fortunecat.UI.Mine.MineAty;
import com.android.moneymiao.fortunecat.UI.Optional.OptionalAty;
import com.android.moneymiao.fortunecat.UI.Transaction.TransactionAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.android.moneymiao.fortunecat.Util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeAty extends TabActivity {
    private TabHost mTabHost;
    /**
     * Each tag also serves as its tab's indicator text. The click listeners select tabs by these
     * tags, so the values passed to addTab and to setCurrentTabByTag must match.
     */
    public static final String TAB_OPTIONAL = "OPTIONAL_ATY";
    public static final String TAB_TRANSACTION = "TRANSACTION_ATY";
    public static final String TAB_DISCOVER = "DISCOVER_ATY";
    public static final String TAB_MESSAGE = "MESSAGE_ATY";
    public static final String TAB_MINE = "MINE_ATY";
    private Button message_rbtn;
    private Button optional_rbtn;
    private Button transaction_rbtn;
    private Button discover_rbtn;
    private Button mine_rbtn;
    private Handler mHandler;
    private TextView message_sys_tv_home;
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_aty);
        initView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // INVISIBLE keeps the badge's space in the layout, while the other paths that hide it use
        // GONE.
        if (DataCenter.sharedInstance().isUserLogin() == false) {
            message_sys_tv_home.setVisibility(View.INVISIBLE);
        }else {
            // onResume follows onStart and calls this as well, so the count is requested twice
            // each time the screen starts.
            updateSysMessageCount();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is created in initView during onCreate, so it is set here. Cancelling stops
        // future runs, but a request already sent can still call back.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateSysMessageCount();

    }


    private void initView() {
        message_rbtn = (Button) findViewById(R.id.home_tab_message);
        optional_rbtn = (Button) findViewById(R.id.home_tab_optional);
        transaction_rbtn = (Button) findViewById(R.id.home_tab_transaction);
        discover_rbtn = (Button) findViewById(R.id.home_tab_discover);
        mine_rbtn = (Button) findViewById(R.id.home_tab_mine);

        // The Discover button starts selected to match the setCurrentTabByTag(TAB_DISCOVER) call
        // further down.
        discover_rbtn.setSelected(true);
        // Each listener switches the tab and then sets only its own button as selected. Adding a
        // tab means adding a button and a setSelected(false) for it in every listener.
        message_rbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // mTabHost is assigned later in initView, but listeners run only on clicks after
                // onCreate, so it is set by then.
                mTabHost.setCurrentTabByTag(TAB_MESSAGE);
                message_rbtn.setSelected(true);
                optional_rbtn.setSelected(false);
                transaction_rbtn.setSelected(false);
                discover_rbtn.setSelected(false);
                mine_rbtn.setSelected(false);
            }
        });
        optional_rbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTabHost.setCurrentTabByTag(TAB_OPTIONAL);
                message_rbtn.setSelected(false);
                optional_rbtn.setSelected(true);
                transaction_rbtn.setSelected(false);
                discover_rbtn.setSelected(false);
                mine_rbtn.setSelected(false);
            }
        });
        transaction_rbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTabHost.setCurrentTabByTag(TAB_TRANSACTION);
                message_rbtn.setSelected(false);
                optional_rbtn.setSelected(false);
                transaction_rbtn.setSelected(true);
                discover_rbtn.setSelected(false);
                mine_rbtn.setSelected(false);
            }
        });
        discover_rbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTabHost.setCurrentTabByTag(TAB_DISCOVER);
                message_rbtn.setSelected(false);
                optional_rbtn.setSelected(false);
                transaction_rbtn.setSelected(false);
                discover_rbtn.setSelected(true);
                mine_rbtn.setSelected(false);
            }
        });
        mine_rbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mTabHost.setCurrentTabByTag(TAB_MINE);
                message_rbtn.setSelected(false);
                optional_rbtn.setSelected(false);
                transaction_rbtn.setSelected(false);
                discover_rbtn.setSelected(false);
                mine_rbtn.setSelected(true);
            }
        });

        //初始化TabHost容器
        mTabHost = getTabHost();

        //在TabHost创建标签，然后设置：标题／标签页内容

        Intent i_optional = new Intent(this, OptionalAty.class);
        Intent i_transaction = new Intent(this, TransactionAty.class);
        Intent i_discover = new Intent(this, DiscoverAty.class);
        Intent i_message = new Intent(this, MessageAty.class);
        Intent i_mine = new Intent(this, MineAty.class);

        // Each tab's content is an activity started from its intent inside the tab host, and the
        // tabs are added in the order optional, transaction, discover, message, mine.
        mTabHost.addTab(mTabHost.newTabSpec(TAB_OPTIONAL)
                .setIndicator(TAB_OPTIONAL)
                .setContent(i_optional));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_TRANSACTION)
                .setIndicator(TAB_TRANSACTION)
                .setContent(i_transaction));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_DISCOVER)
                .setIndicator(TAB_DISCOVER)
                .setContent(i_discover));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MESSAGE)
                .setIndicator(TAB_MESSAGE)
                .setContent(i_message));
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MINE)
                .setIndicator(TAB_MINE)
                .setContent(i_mine));

        //设置当前显示哪一个标签

        mTabHost.setCurrentTabByTag(TAB_DISCOVER);

        //Timer
        message_sys_tv_home = (TextView) findViewById(R.id.message_sys_tv_home);

        // This is a one-slot array because the anonymous classes cannot assign a captured local
        // variable. The timer's network callback writes the count here and the Handler reads it.
        final String[] badgeText = new String[1];
        // TimerTask runs on the timer's background thread, so it cannot touch views. It only posts
        // a code to mHandler.
        final TimerTask task = new TimerTask() {              //每300s向server查询一次系统消息
            @Override
            public void run() {
                // Logged-out users see no badge, so nothing is queried for them.
                if (!DataCenter.sharedInstance().isUserLogin()) {
                    return;
                }

                // Code 1 hides the badge and code 2 shows it with the count in badgeText[0]. The
                // handler below switches on these codes.
                final int[] flag = {1};
                Message message = new Message();

                // The offset is read once before the request and kept for the callback. Unlike
                // updateSysMessageCount, the callback does not read it again.
                int offset = getSharedPreferences("sysMes", Context.MODE_PRIVATE).getInt("sysMesOffset",0);

                Map<String,String> params = new HashMap<>();
                params.put("offset",String.valueOf(offset));
                // These are the same offset and limit that updateSysMessageCount sends.
                params.put("limit","100");
                NetworkUtil networkUtil = new NetworkUtil(getApplicationContext());
                networkUtil.get(Config.sysinform, params, new NetWorkCallBack() {
                    @Override
                    public void successCallBack(String successStr) {
                        try {
                            JSONArray sysMessages = new JSONArray(successStr);
                            // For example, with a stored offset of 3, a reply of 5 items gives
                            // code 2 and a badge of "2". A reply of 3 or fewer items leaves code
                            // 1, which hides the badge. If the JSON fails to parse, no message is
                            // sent and the badge is left unchanged.
                            if (sysMessages.length() > offset) {
                                //显示 messageTV，并按照差数设置
                                flag[0] = 2;
                                badgeText[0] = String.valueOf(sysMessages.length()-offset);
                            }
                            message.what = flag[0];
                            // mHandler is assigned after this task is built but before
                            // timer.schedule, so it is already set when the task first runs.
                            mHandler.sendMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        };

        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread in onCreate, so handleMessage may change views.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        message_sys_tv_home.setVisibility(View.GONE);
                        break;
                    case 2:
                        message_sys_tv_home.setVisibility(View.VISIBLE);
                        message_sys_tv_home.setText(badgeText[0]);
                        break;
                }
            }
        };
        // Daemon timer. The first run has no delay, then it repeats every 5*60*1000 = 300000 ms,
        // i.e. 300 s. It is cancelled in onDestroy.
        timer = new Timer(true);
        // Because of the zero delay, the first run overlaps with the direct updateSysMessageCount
        // call below, so two requests go out at startup.
        timer.schedule(task, 0, 5*60*1000);

        updateSysMessageCount();

    }


    /**
     * Queries system messages and shows how many exceed the stored offset, hiding the badge when
     * none do. The offset is read again inside the callback, so a value saved while the request
     * was in flight is the one used. Logged-out users see no badge, so nothing is queried for them.
     */
    void  updateSysMessageCount() {
        if (!DataCenter.sharedInstance().isUserLogin()) {
            return;
        }
        //查询offset
        int offset = getSharedPreferences("sysMes", Context.MODE_PRIVATE).getInt("sysMesOffset",0);

        Map<String,String> params = new HashMap<>();
        params.put("offset",String.valueOf(offset));
        params.put("limit","100");

        NetworkUtil networkUtil = new NetworkUtil(getApplicationContext());
        networkUtil.get(Config.sysinform, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                try {
                    int offset = getSharedPreferences("sysMes", Context.MODE_PRIVATE).getInt("sysMesOffset",0);

                    JSONArray sysMessages = new JSONArray(successStr);
                    if (sysMessages.length() > offset) {
                        message_sys_tv_home.setVisibility(View.VISIBLE);
                        message_sys_tv_home.setText(String.valueOf(sysMessages.length() - offset));
                    }else {
                        message_sys_tv_home.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failCallBack(String errorMessage) {

            }
        });

    }

}
