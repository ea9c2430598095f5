/*
 * Keeps app-wide state in one lazily created instance: the current user, the followed-stock list,
 * a stock info list and a first-load flag. Each piece has a load method that rebuilds the
 * in-memory copy from its own private SharedPreferences file. Each also has a save method that
 * writes the copy back with a synchronous commit and returns whether it succeeded. User fields are
 * stored one key per field, while both stock lists are stored as a single fastjson array string.
 * The user and the followed list start null, so the matching load or set must run before login
 * checks or follow edits.
 */
package com.android.moneymiao.fortunecat.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.Model.StockInfoBean;
import com.android.moneymiao.fortunecat.Model.UserBean;

import java.util.ArrayList;

public class DataCenter {

    private ArrayList<StockInfoBean> stockInfoList = new ArrayList<StockInfoBean>();
    private ArrayList<StockBean> focusStockList;
    private boolean firstLoad;
    private UserBean mUser;

    /**
     * Created on the first sharedInstance call; the null check is repeated inside the lock so two
     * threads racing past the outer check still build only one instance.
     */
    private static DataCenter instance = null;

    public static DataCenter sharedInstance() {
        if (instance == null) {
            synchronized (DataCenter.class) {
                if (instance == null) {
                    instance = new DataCenter();
                }
            }
        }
        return instance;
    }

//user
    private static final String USERID="userid";
    private static final String REFER_PHONE="refer_phone";
    private static final String NICK_NAME="nick_name";
    private static final String REGION="region";
    private static final String ALIPAY="alipay";
    private static final String PHONE="phone";
    private static final String IS_VERIFY="is_verify";
    private static final String AVATAR="avatar";
    private static final String IS_OPEN_TRADE_RECORD="is_open_trade_record";
    private static final String SEXY="sexy";
    private static final String DATE_JOINED="date_joined";
    private static final String DEVICE_ID="device_id";
    private static final String SIGNATURE="signature";
    /**
     * Writes every user field under its own key in the "user" file; mUser must be set, and commit
     * blocks until the write completes.
     */
    public boolean saveUser(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(ALIPAY, mUser.getAlipay());
        editor.putBoolean(IS_VERIFY, mUser.isIs_verify());
        editor.putString(NICK_NAME, mUser.getNick_name());
        editor.putString(REGION, mUser.getRegion());
        editor.putInt(USERID, mUser.getUserid());
        editor.putString(REFER_PHONE, mUser.getRefer_phone());
        editor.putString(PHONE, mUser.getPhone());
        editor.putString(AVATAR, mUser.getAvatar());
        editor.putString(SIGNATURE, mUser.getSignature());
        editor.putBoolean(IS_OPEN_TRADE_RECORD, mUser.isIs_open_trade_record());
        editor.putInt(SEXY, mUser.getSexy());
        editor.putString(DATE_JOINED, mUser.getDate_joined());
        editor.putString(DEVICE_ID, mUser.getDevice_id());
        return editor.commit();
    }

    public UserBean loadUser(Context context) {
        // Always replaces mUser with a fresh bean. Keys never written get defaults, notably userid
        // -1, so a first launch loads as logged out.
        mUser = new UserBean();
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        mUser.setAlipay(sharedPreferences.getString(ALIPAY, ""));
        mUser.setIs_verify(sharedPreferences.getBoolean(IS_VERIFY, false));
        mUser.setNick_name(sharedPreferences.getString(NICK_NAME, ""));
        mUser.setRegion(sharedPreferences.getString(REGION, ""));
        mUser.setUserid(sharedPreferences.getInt(USERID, -1));
        mUser.setRefer_phone(sharedPreferences.getString(REFER_PHONE, ""));
        mUser.setPhone(sharedPreferences.getString(PHONE, ""));
        mUser.setAvatar(sharedPreferences.getString(AVATAR, ""));
        mUser.setSignature(sharedPreferences.getString(SIGNATURE, ""));
        mUser.setIs_open_trade_record(sharedPreferences.getBoolean(IS_OPEN_TRADE_RECORD, false));
        mUser.setSexy(sharedPreferences.getInt(SEXY, 0));
        mUser.setDate_joined(sharedPreferences.getString(DATE_JOINED, ""));
        mUser.setDevice_id(sharedPreferences.getString(DEVICE_ID, ""));
        return mUser;
    }

    public UserBean getUser() {
        return mUser;
    }

    public void setUser(UserBean mUser) {
        this.mUser = mUser;
    }

    /**
     * Logging out only sets userid to -1, in memory and in storage. The other stored user fields
     * are kept, and a later loadUser still reads as logged out.
     */
    public boolean userLogout(Context context) {
        mUser.setUserid(-1);
        SharedPreferences sharedPreferences = context.getSharedPreferences("user",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(USERID, mUser.getUserid());
        return editor.commit();
    }

    public boolean isUserLogin() {
        // -1 is the logged-out marker, set by userLogout or by loadUser when no id is stored; any
        // other id, including 0, counts as logged in.
        if (mUser.getUserid() == -1)
            return false;
        else
            return true;
    }

//focus stocks

    private static final String FOCUSSTOCK = "focusstock";

    /**
     * Rebuilds the list from scratch; an absent or empty stored string gives an empty list. Each
     * array element is read back as its JSON text and parsed as one StockBean.
     */
    public ArrayList<StockBean> loadFocusStockList(Context context) {
        focusStockList = new ArrayList<StockBean>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("focusStock",
                Context.MODE_PRIVATE);
        String focusstockStr = sharedPreferences.getString(FOCUSSTOCK, "");
        if(focusstockStr.length() > 0) {
            JSONArray jsonArray = JSON.parseArray(focusstockStr);
            for (int i = 0; i < jsonArray.size(); i++) {
                String jsonString = jsonArray.getString(i);
                StockBean stock = JSON.parseObject(jsonString, StockBean.class);
                focusStockList.add(stock);
            }
        }
        return focusStockList;
    }

    /**
     * Serializes the whole list, in its current order, into one string under the focusstock key,
     * so the list must have been loaded or set first.
     */
    public boolean saveFocusStockList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("focusStock",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String jsonStr = JSON.toJSONString(focusStockList);
        editor.putString(FOCUSSTOCK, jsonStr);
        return editor.commit();
    }

    public ArrayList<StockBean> getFocusStockList() {
        return focusStockList;
    }

    public void setFocusStockList(ArrayList<StockBean> focusStockList) {
        this.focusStockList = focusStockList;
    }

    public void addFocusStock(StockBean stock) {
        focusStockList.add(stock);
    }

    /**
     * Adds at index 0 whether or not the code is already present.
     */
    public void insertFocusStockTop(StockBean stock) {
        focusStockList.add(0,stock);
    }

    /**
     * Removes only the first entry whose code matches; returns false and leaves the list unchanged
     * when none does.
     */
    public boolean removeFocusStock(StockBean stock) {
        boolean isRemove = false;
        int index = containsStock(stock);
        if(index == -1){
            isRemove = false;
        }else{
            focusStockList.remove(index);
            isRemove = true;
        }
        return isRemove;
    }

    /**
     * Linear scan that compares codes only and returns the index of the first match or -1. For
     * example, with codes [A, B, B] a lookup of B gives 1; names and other fields are ignored.
     */
    public int containsStock(StockBean stock) {
        StockBean getStock;
        int index = -1;
        for(int i = 0;i < focusStockList.size();i++){
            getStock = focusStockList.get(i);
            if(getStock.getCode().equals(stock.getCode())){
                index = i;
                break;
            }
        }
        return index;
    }

// stockInfo
    public void setStockInfoList(ArrayList<StockInfoBean> stockInfoList) {
        this.stockInfoList = stockInfoList;
    }

    /**
     * Linear search by code that never returns null: an unknown code yields a freshly parsed
     * placeholder bean whose code is "000000". stockCode must be non-null because equals is called
     * on it.
     */
    public StockInfoBean getStockInfoByStockCode(String stockCode) {
        StockInfoBean stockInfoBean;
        for (int i = 0; i < stockInfoList.size(); i++) {
            stockInfoBean = stockInfoList.get(i);
            if (stockCode.equals(stockInfoBean.getCode())) return stockInfoBean;
        }
        stockInfoBean =JSON.parseObject("{\"stock_type\":\"GEM\",\"state\":0,\"code\":\"000000\",\"name\":\"查找股票错误\",\"exchange\":\"SZE\"}", StockInfoBean.class);
        return stockInfoBean;
    }

    private static final String STOCKINFO = "stockinfo";

    /**
     * Stores the whole info list as one array string in the "stockInfo" file; loadStockInfoList
     * reads it back element by element.
     */
    public boolean saveStockInfoList(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("stockInfo",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String jsonStr = JSON.toJSONString(stockInfoList);
        editor.putString(STOCKINFO, jsonStr);
        return editor.commit();
    }

    public ArrayList<StockInfoBean> loadStockInfoList(Context context) {
        // Replaces the list even when nothing is stored, so an absent or empty string leaves an
        // empty list rather than the previous one.
        stockInfoList = new ArrayList<StockInfoBean>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("stockInfo",
                Context.MODE_PRIVATE);
        String stockInfoStr = sharedPreferences.getString(STOCKINFO, "");
        if(stockInfoStr.length() > 0) {
            JSONArray jsonArray = JSON.parseArray(stockInfoStr);
            for (int i = 0; i < jsonArray.size(); i++) {
                String jsonString = jsonArray.getString(i);
                StockInfoBean stockInfoBean = JSON.parseObject(jsonString, StockInfoBean.class);
                stockInfoList.add(stockInfoBean);
            }
        }
        return stockInfoList;
    }

//firstload
    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    private static final String FIRSTLOAD = "firstLoad";

    public boolean saveLoadInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("firstLoad",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(FIRSTLOAD, firstLoad);
        return editor.commit();
    }

    /**
     * Defaults to true when the key has never been saved, so the first launch reads as a first
     * load. The field itself stays false until this runs or setFirstLoad is called.
     */
    public boolean loadLoadInfo(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("firstLoad",
                Context.MODE_PRIVATE);
        firstLoad = sharedPreferences.getBoolean(FIRSTLOAD, true);
        return firstLoad;
    }

}
