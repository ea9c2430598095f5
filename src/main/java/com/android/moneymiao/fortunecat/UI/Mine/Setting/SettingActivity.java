/*
 * Settings screen that routes taps to sub-screens and handles sign-out. Most rows and the sign-out
 * button share this activity's onClick, which dispatches on the view ID. The share label has its
 * own listener that opens ShareAty with preset texts. Sign-out calls the server first. Only on
 * success does it clear local user data and the followed-stock list, return result code 10000 and
 * close.
 */
package com.android.moneymiao.fortunecat.UI.Mine.Setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Mine.FeedbackAty;
import com.android.moneymiao.fortunecat.UI.Share.ShareAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

import java.util.ArrayList;

public class SettingActivity extends BaseAty implements View.OnClickListener {

    private TextView tv_setting_share;
    private View cell_changePassword,cell_feedback,cell_grade,cell_about,cell_share;
    private Button btn_unLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("设置");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(this);
        //修改密码
        cell_changePassword = findViewById(R.id.cell_changePassword);
        cell_changePassword.setOnClickListener(this);
        //意见反馈
        cell_feedback = findViewById(R.id.cell_feedback);
        cell_feedback.setOnClickListener(this);

        cell_share = findViewById(R.id.cell_share);
        cell_share.setOnClickListener(this);
        //Five star
        cell_grade = findViewById(R.id.cell_grade);
        cell_grade.setOnClickListener(this);
        //关于
        cell_about = findViewById(R.id.cell_about);
        cell_about.setOnClickListener(this);

        //Sign out
        btn_unLogin = (Button)findViewById(R.id.btn_unLogin);
        btn_unLogin.setOnClickListener(this);

        tv_setting_share = (TextView)findViewById(R.id.tv_setting_share);
        // Unlike the cells, this label has its own listener. ShareAty receives the title, body
        // text and URL in the titleStr, contentStr and urlStr extras.
        tv_setting_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(SettingActivity.this, ShareAty.class);
                i.putExtra("titleStr","快来炒股赚钱啦~");
                i.putExtra("contentStr","我用招财喵学习炒股，注册就送钱，坐享高额收益，快来试试看吧：www.share-site.example/newfromshare");
                i.putExtra("urlStr","http://www.share-site.example/newfromshare");
                startActivity(i);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // A view ID that matches no case falls through and does nothing.
        switch (v.getId()){
            case R.id.cell_changePassword:
                Intent i = new Intent(this, ChangePasswordAty.class);
                startActivity(i);
                break;
            case R.id.cell_feedback:
                Intent i_feedback = new Intent(this, FeedbackAty.class);
                i_feedback.putExtra("tag","FB");
                startActivity(i_feedback);
                break;
            case R.id.cell_grade://应用市场跳转
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                // NEW_TASK lets the store app open in its own task instead of on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.cell_about:
                Intent i_about = new Intent(this, AboutAty.class);
                startActivity(i_about);
                break;
            case R.id.btn_unLogin: //unLogin
                this.requestUnLogin();
                break;
            // The nav back button is registered with this listener in initView and acts here when
            // its ID is btn_left.
            case R.id.btn_left:
                finish();
                break;
        }
    }

    private void requestUnLogin(){
        // Sends no parameters. Nothing changes locally unless the call reaches successCallBack.
        post(Config.signoutRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                //执行userLogout
                DataCenter.sharedInstance().userLogout(SettingActivity.this.getApplicationContext());
                // Set before finish, so a caller that started this screen for a result receives
                // 10000.
                SettingActivity.this.setResult(10000);
                ArrayList<StockBean> empArray = new ArrayList<>();
                // Replaces the followed-stock list with a new empty list, so none of the
                // signed-out user's stocks remain in DataCenter.
                DataCenter.sharedInstance().setFocusStockList(empArray);
                SettingActivity.this.finish();
            }
        });
    }
}
