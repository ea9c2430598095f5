/*
 * Hosts the "mine" tab: a header fragment showing either the logged-in or the logged-out user
 * view, a search button on the right, a settings button on the left and a column of cells. Actions
 * that need an account check DataCenter's login state; when logged out they start LoginAty for a
 * result instead. onActivityResult then swaps the header: RESULT_OK installs the logged-in
 * fragment and result code 10000 installs the logged-out one. Login and settings screens started
 * from here therefore refresh the header when they return.
 */
package com.android.moneymiao.fortunecat.UI.Mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Discover.GuideListAty;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.UI.Mine.Account.AccountAty;
import com.android.moneymiao.fortunecat.UI.Mine.LoginFragment.MineLoginFragment;
import com.android.moneymiao.fortunecat.UI.Mine.LoginFragment.MineUnLoginFragment;
import com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo.PersonalInfoAty;
import com.android.moneymiao.fortunecat.UI.Mine.Setting.SettingActivity;
import com.android.moneymiao.fortunecat.UI.Optional.SearchStock_Aty;
import com.android.moneymiao.fortunecat.Util.DataCenter;

public class MineAty extends BaseAty implements View.OnClickListener {

    private View cell_performance;
    private View cell_account;
    private View cell_transactionrecord;
    private View cell_problem;
    /**
     * Records the header fragment installed by initView so it is created only once per instance;
     * onActivityResult replaces the fragment without updating this field.
     */
    private Fragment userFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_aty);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The two checks are independent; a result code matching neither leaves the header
        // unchanged.
        if(resultCode == RESULT_OK) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MineLoginFragment mineFrg = new MineLoginFragment();
            ft.replace(R.id.userInfo,mineFrg);
            // commitAllowingStateLoss is used because a result can arrive before the activity is
            // resumed, after its state was saved, when a plain commit would throw
            // IllegalStateException.
            ft.commitAllowingStateLoss();
        }

        if(resultCode == 10000){
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            MineUnLoginFragment mineUnloginFrg = new MineUnLoginFragment();
            ft.replace(R.id.userInfo,mineUnloginFrg);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("我的");

        ViewGroup.LayoutParams lp = btn_nav_right.getLayoutParams();
        // Sizes are in dp scaled by Config.DENSITY, so with a density of 2.0 the search button
        // becomes 46 by 46 pixels.
        lp.width = (int)(23 * Config.DENSITY);
        lp.height = (int)(23 * Config.DENSITY);
        btn_nav_right.setLayoutParams(lp);
        btn_nav_right.setBackgroundResource(R.drawable.search_btn);
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MineAty.this,SearchStock_Aty.class);
                startActivity(i);
            }
        });

        ViewGroup.LayoutParams lp_left = btn_nav_left.getLayoutParams();
        // The left button is 60 by 48 dp, scaled the same way, e.g. 120 by 96 pixels at a density
        // of 2.0.
        lp_left.width = (int)(60 * Config.DENSITY);
        lp_left.height = (int)(48 * Config.DENSITY);
        btn_nav_left.setLayoutParams(lp_left);
        btn_nav_left.setBackgroundResource(R.drawable.mine_setting_btn);
        btn_nav_left.setOnClickListener(this);

        cell_performance = findViewById(R.id.cell_performance);
        cell_performance.setOnClickListener(this);

        cell_account = findViewById(R.id.cell_account);
        cell_account.setOnClickListener(this);

        cell_transactionrecord = findViewById(R.id.cell_transactionrecord);
        cell_transactionrecord.setOnClickListener(this);

        // The performance, account and record cells are hidden, though their listeners stay
        // attached and would react if the cells were shown again.
        cell_performance.setVisibility(View.GONE);
        cell_account.setVisibility(View.GONE);
        cell_transactionrecord.setVisibility(View.GONE);

        // The problem cell stays visible and needs no login.
        cell_problem = findViewById(R.id.cell_problem);
        cell_problem.setOnClickListener(this);

        // The null check keeps a repeated initView from adding a second header fragment; the login
        // state at this moment picks which fragment goes in.
        if (userFragment == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if(!DataCenter.sharedInstance().isUserLogin()) {
                MineUnLoginFragment unLoginFragment = new MineUnLoginFragment();
                transaction.replace(R.id.userInfo, unLoginFragment).commit();
                userFragment = unLoginFragment;
            }else{
                MineLoginFragment loginFragment = new MineLoginFragment();
                transaction.replace(R.id.userInfo, loginFragment).commit();
                userFragment = loginFragment;
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cell_performance:
                // Each gated cell sends logged-out users to LoginAty with request code 0 and
                // fromAty "MineAty", so the login result comes back to onActivityResult and
                // refreshes the header.
                if(!DataCenter.sharedInstance().isUserLogin()){
                    Intent i = new Intent(this,LoginAty.class);
                    i.putExtra("fromAty","MineAty");
                    startActivityForResult(i,0);
                }else {
                    Intent i_performance = new Intent(this,PerformanceAty.class);
                    startActivity(i_performance);
                }
                break;
            case R.id.cell_account:
                if(!DataCenter.sharedInstance().isUserLogin()){
                    Intent i = new Intent(this,LoginAty.class);
                    i.putExtra("fromAty","MineAty");
                    startActivityForResult(i,0);
                }else {
                    Intent i_account = new Intent(this, AccountAty.class);
                    startActivity(i_account);
                }
                break;
            case R.id.cell_transactionrecord:
                if(!DataCenter.sharedInstance().isUserLogin()){
                    Intent i = new Intent(this,LoginAty.class);
                    i.putExtra("fromAty","MineAty");
                    startActivityForResult(i,0);
                }else {
                    // The record cell opens PersonalInfoAty.
                    Intent i_record = new Intent(this, PersonalInfoAty.class);
                    startActivity(i_record);
                }
                break;
            case R.id.cell_problem:
                Intent i_guide = new Intent(this, GuideListAty.class);
                // Opens the common-questions guide list, passing the URL of FQ page 0, its tag and
                // its title as extras.
                i_guide.putExtra("url",Config.baseUrl + "/discovers/info/FQ/page/0/");
                i_guide.putExtra("tag","FQ");
                i_guide.putExtra("title","常见问题");
                startActivity(i_guide);
                break;
            // Left nav button: logged-out users go to login, while logged-in users open
            // SettingActivity for a result, so a result code of 10000 from there swaps in the
            // logged-out header.
            case R.id.btn_left:
                if(!DataCenter.sharedInstance().isUserLogin()){
                    Intent i = new Intent(this,LoginAty.class);
                    i.putExtra("fromAty","MineAty");
                    startActivityForResult(i,0);
                }else {
                    Intent i = new Intent(this, SettingActivity.class);
                    startActivityForResult(i, 0);
                }
                break;
            default:
                break;
        }
    }
}
