/*
 * Transaction detail screen that sets its layout, titles the bar 交易信息 and makes the left nav
 * button close the activity. It looks up its ListView in initView but attaches no adapter and
 * receives no extras, so the list stays empty.
 */
package com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;

public class TrancationInfoAty extends BaseAty {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trancation_info_aty);
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("交易信息");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.listView);

    }
}
