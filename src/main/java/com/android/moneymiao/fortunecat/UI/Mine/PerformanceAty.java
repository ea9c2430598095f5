/*
 * Shows the user's trading results and how they rank against other users, and lets the user share
 * them. loadServerData starts two independent requests. One fills the profit and trading-day
 * fields and keeps the parsed bean in a field. The other turns the user's rank into a percentage
 * and a verdict. The share button reads the kept bean, so it does nothing until the first request
 * has returned.
 */
package com.android.moneymiao.fortunecat.UI.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.UserOrderBean;
import com.android.moneymiao.fortunecat.Model.UserPerformanceBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Share.ShareAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

public class PerformanceAty extends BaseAty implements View.OnClickListener{
    private TextView tv_totalIncome;
    private TextView tv_dealdays;
    private TextView tv_incomePerDayPercentage;
    private TextView tv_weekIncome;
    private TextView tv_monthIncome;
    private TextView tv_state;
    private View cell_state;
    private Button btn_share;

    /**
     * Set by the performance callback and read by onClick to build the share text; it is null
     * until that callback runs.
     */
    UserPerformanceBean userPerformanceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_performance_aty);
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("我的业绩");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PerformanceAty.this.finish();
            }
        });
        tv_totalIncome = (TextView) findViewById(R.id.tv_total_income);
        tv_dealdays = (TextView) findViewById(R.id.tv_dealdays);
        tv_incomePerDayPercentage = (TextView) findViewById(R.id.tv_incomePerDayPercentage);
        tv_weekIncome = (TextView) findViewById(R.id.tv_weekIncome);
        tv_monthIncome = (TextView) findViewById(R.id.tv_monthIncome);
        tv_state = (TextView)findViewById(R.id.tv_state);
        cell_state = findViewById(R.id.cell_state);
        btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
    }

    @Override
    protected void loadServerData() {
        super.loadServerData();
        // The two requests write to separate views, so their callbacks may arrive in either order.
        requestPerformanceData();
        requsetOrderData();
    }

    //请求用户排名数据
    private void requsetOrderData(){
        get(Config.userOrderRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                UserOrderBean userOrderBean =  JSON.parseObject(successStr, UserOrderBean.class);
                loadOrderData(userOrderBean);
            }
        });
    }

    private void loadOrderData(UserOrderBean userOrderBean){
        int usertotal_num = userOrderBean.getTotal_user_num();
        int order = userOrderBean.getOrder();
        // This is the fraction of users ranked below this one. With 200 users and rank 30, (200 -
        // 30) / 200 = 0.85. Casting to float before dividing avoids integer division, which would
        // give 0 for every rank from 1 to the total.
        float beatOthers = (float)(usertotal_num - order)/usertotal_num;
        // Exactly 0.5 counts as below average: rank 100 of 200 gives 0.5 and the failing text and
        // background.
        if (beatOthers > 0.5){
            // The int cast truncates, so 0.857 is shown as 85%.
            tv_state.setText("您的投资能力击败了" + (int)(100*beatOthers) + "%" + "的人，被封为“股神”");
            cell_state.setBackgroundResource(R.drawable.mine_performance_back_win);
        }else{
            tv_state.setText("您的投资能力低于平均水平");
            cell_state.setBackgroundResource(R.drawable.mine_performance_back_fail);
        }
    }

    private void loadPerformaceData(UserPerformanceBean userPerformanceBean){
        // Only the total profit is formatted to two decimals; the other values are shown as
        // parsed, through string concatenation.
        tv_totalIncome.setText(String.format("%.2f", Float.valueOf(userPerformanceBean.getTotal_profit())));
        tv_dealdays.setText(userPerformanceBean.getTrade_days() + "");
        tv_incomePerDayPercentage.setText(userPerformanceBean.getAver_radio() + "");
        tv_weekIncome.setText(userPerformanceBean.getWeek_profit() + "");
        tv_monthIncome.setText(userPerformanceBean.getMonth_profit() + "");
    }

    private void requestPerformanceData(){
        get(Config.yieldRadioRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                userPerformanceBean =  JSON.parseObject(successStr, UserPerformanceBean.class);
                loadPerformaceData(userPerformanceBean);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_share:
                // Nothing to share until the performance data has loaded.
                if (userPerformanceBean == null) {
                    break;
                }
                Intent i = new Intent(this,ShareAty.class);
                i.putExtra("titleStr","快来炒股赚钱啦~");
                // The titleStr, contentStr and urlStr extras carry the share title, a message
                // built from trade days and average ratio, and the link.
                i.putExtra("contentStr", "用招财喵学习炒股已经" + userPerformanceBean.getTrade_days() +"天啦，平均每笔收益" + userPerformanceBean.getAver_radio() + "%" +"，现在注册就送钱，坐享高额收益，快来试试看吧");
                i.putExtra("urlStr" ,"http://www.share-app.example/newfromshare");
                startActivity(i);
                break;
            default:
                break;
        }
    }


}
