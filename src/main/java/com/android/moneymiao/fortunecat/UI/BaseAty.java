/*
 * A base activity whose setContentView runs a fixed sequence of hooks: read the intent, inflate
 * the layout, find the views, then load data from the server. Subclasses override only the hooks
 * they need. If the layout holds a navigation fragment, its buttons and title are copied into
 * protected fields. Each get and post helper, with or without CSRF and with or without loading
 * text, ends in request, which makes a new NetworkUtil bound to this activity for every call. The
 * user and the followed list are saved through DataCenter each time a screen pauses.
 */
package com.android.moneymiao.fortunecat.UI;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.NavFragment.NavFragment;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.android.moneymiao.fortunecat.Util.NetworkUtil;

import java.util.Map;

public class BaseAty extends AppCompatActivity{

    protected Button btn_nav_left;
    protected Button btn_nav_right;
    protected TextView tv_title;
    protected NavFragment navFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // This runs before the layout exists, so it must not touch views. initView runs after
        // inflation so that findViewById works, and loadServerData runs last so its callbacks can
        // fill views that have already been found.
        loadIntentData();
        super.setContentView(layoutResID);
        initView();
        loadServerData();
    }

    protected void loadIntentData(){}


    /**
     * A subclass that overrides this should call super to keep the nav fields. They stay null when
     * the layout has no frg_nav.
     */
    protected void initView(){
        //若有nav, 自动 findView
        if(getFragmentManager().findFragmentById(R.id.frg_nav) != null){
            navFragment = (NavFragment)getFragmentManager().findFragmentById(R.id.frg_nav);
            btn_nav_left = navFragment.btn_left;
            btn_nav_right = navFragment.btn_right;
            tv_title = navFragment.tv_title;
        }
    }


    protected void loadServerData(){}

    /**
     * Every screen passes here when it leaves the front, so the user and the followed list are
     * saved once for all the screens that change them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DataCenter.sharedInstance().saveUser(this);
        DataCenter.sharedInstance().saveFocusStockList(this);
    }


    ///////////////////////////  base request ///////////////////////////////

    protected void post(String routeUrl, Map<String ,String> params, NetWorkCallBack callBack){
        // The overloads differ only in the HTTP method, the CSRF flag, and whether loading text is
        // passed. The short forms pass null for the text.
        request("POST",routeUrl,params,null,false,callBack);
    }

    protected void post(String routeUrl, Map<String ,String> params, String loadingStr,NetWorkCallBack callBack){
        request("POST",routeUrl,params,loadingStr,false,callBack);
    }
    protected void get(String routeUrl, Map<String ,String> params, NetWorkCallBack callBack){
        request("GET",routeUrl,params,null,false,callBack);
    }

    protected void get(String routeUrl, Map<String ,String> params, String loadingStr,NetWorkCallBack callBack){
        request("GET",routeUrl,params,loadingStr, false, callBack);
    }
    protected void csrfPost(String routeUrl, Map<String ,String> params, NetWorkCallBack callBack){
        request("POST",routeUrl,params,null,true,callBack);
    }

    protected void csrfPost(String routeUrl, Map<String ,String> params, String loadingStr,NetWorkCallBack callBack){
        request("POST",routeUrl,params,loadingStr,true,callBack);
    }
    protected void csrfGet(String routeUrl, Map<String ,String> params, NetWorkCallBack callBack){
        request("GET",routeUrl,params,null,true,callBack);
    }

    protected void csrfGet(String routeUrl, Map<String ,String> params, String loadingStr,NetWorkCallBack callBack){
        request("GET",routeUrl,params,loadingStr, true,callBack);
    }

    protected void request(String method, String routeUrl,  Map<String ,String> params, String loadingStr, boolean useCSRF, NetWorkCallBack callBack){
        // A new NetworkUtil is made for each request and bound to this activity as its context, so
        // no state is shared between calls.
        NetworkUtil networkUtil = new NetworkUtil(this);

        networkUtil.request(method,routeUrl,  params, loadingStr,  useCSRF, callBack );
    }


    ACProgressFlower dialog;

}
