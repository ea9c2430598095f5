package com.android.moneymiao.fortunecat.UI.Mine.Setting;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

public class AboutAty extends BaseAty {

    private TextView tv_version,tv_company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_aty);
    }

    @Override
    protected void loadServerData() {
        super.loadServerData();
        get(Config.getCopyrightRoute, null, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                AboutAty.this.loadCompanyInfo(successStr);
            }
        });
    }

    private void loadCompanyInfo(String companyStr) {
        // Needs initView to have assigned tv_company before this callback runs.
        tv_company.setText(companyStr + " 版权所有");
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("关于");
        //back
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutAty.this.finish();
            }
        });
        tv_version = (TextView)findViewById(R.id.tv_version);
        tv_company = (TextView)findViewById(R.id.tv_company);
        PackageManager pm = this.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 asks for no optional package data. versionName and applicationInfo are still
            // filled in.
            packageInfo = pm.getPackageInfo(this.getApplicationContext().getPackageName(),0);
            String info = packageInfo.versionName;
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            int labelRes = applicationInfo.labelRes;
            // Resolves the label through its resource ID, so the line reads as the app name, a
            // space, then the versionName.
            String appName = this.getApplicationContext().getResources().getString(labelRes);
            tv_version.setText(appName + " " + info);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Reached only if the package manager cannot find this app's own package name. The
            // version label is then left unset.
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }


    }
}
