/*
 * Login screen. After the phone and password fields pass validation, it posts the credentials and
 * stores the returned user in DataCenter. It then replaces the cached followed-stock list with
 * codes fetched from the server. The fromAty extra, read in loadIntentData, decides whether the
 * register nav button shows and whether HomeAty opens after login, so loadIntentData must run
 * before initView. Registration runs as a child activity for result; a RESULT_OK from it is passed
 * up and closes this screen as well.
 */
package com.android.moneymiao.fortunecat.UI.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.StockBean;
import com.android.moneymiao.fortunecat.Model.UserBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginAty extends BaseAty implements View.OnClickListener, Validator.ValidationListener {
    private Button btn_login;
    private Button btn_forgetPassword;
    private Button btn_quickRegister;
    @Pattern(regex = "^1\\d{10}$")
    private EditText et_phone;

    @Password
    private EditText et_password;

    /**
     * Caller tag taken from the intent; it is compared with "MineAty" and "LaunchAty".
     */
    private String fromAty;


    Validator validator;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_aty);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Request 0 is RegisterAty. Forwarding RESULT_OK lets this screen's own caller see a
        // completed sign-up as well.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("登录");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(this);

        btn_nav_right.setText("注册");
        btn_nav_right.setOnClickListener(this);

        // When opened from MineAty the nav register button stays hidden, though btn_quickRegister
        // still leads to RegisterAty.
        if (fromAty.equals("MineAty")) {
            btn_nav_right.setVisibility(View.INVISIBLE);
        }


        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        btn_forgetPassword = (Button) findViewById(R.id.btn_forgetPassword);
        btn_forgetPassword.setOnClickListener(this);

        btn_quickRegister = (Button) findViewById(R.id.btn_quickRegister);
        btn_quickRegister.setOnClickListener(this);


        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);

        // Puts the cursor in the phone field when the screen opens.
        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);
        et_phone.requestFocus();

        //注册验证输入者
        validator =  new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    protected void loadIntentData() {
        super.loadIntentData();
        fromAty = getIntent().getStringExtra("fromAty");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.btn_login:
                // The validation outcome arrives through onValidationSucceeded or
                // onValidationFailed.
                validator.validate();
                break;

            case R.id.btn_forgetPassword:
                Intent i_forgetPassword = new Intent(LoginAty.this, ForgetPasswordAty.class);
                startActivity(i_forgetPassword);
                break;

            case R.id.btn_quickRegister:
            // Both ids open RegisterAty for result with fromAty set to LoginAty, so RegisterAty
            // keeps its own login nav button visible.
            case R.id.btn_right:
                Intent i = new Intent(LoginAty.this, RegisterAty.class);
                i.putExtra("fromAty", "LoginAty");
                startActivityForResult(i, 0);
                break;

            case R.id.btn_left:
                finish();
                break;
        }
    }




    private void postLogin(String phone, String password) {
        // 网络获取数据
        Map<String, String> params = new HashMap<String, String>();
        //请求参数
        params.put("phone",phone);
        params.put("password",password);
        //post 请求
        post(Config.signinRoute,params, "登录中...", new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                //保存数据本地化Data center
                UserBean userBean = JSON.parseObject(successStr, UserBean.class);
                // The response body is parsed by fastjson into a UserBean, which becomes the
                // shared current user before any other step.
                DataCenter.sharedInstance().setUser(userBean);

                // Only a login started from LaunchAty opens HomeAty; other callers simply get
                // RESULT_OK back.
                if (fromAty.equals("LaunchAty")) {
                    Intent i = new Intent(LoginAty.this, HomeAty.class);
                    startActivity(i);
                }
                setResult(RESULT_OK);
                // The follow-list request is issued before finish(), and its callback writes only
                // to DataCenter, not to this screen's views.
                requestSubstocks();
                finish();
            }
        });
    }

    private void requestSubstocks() {
        Map<String, String> params = new HashMap<String, String>();
        //请求参数
        params.put("offset","0");
        // Offset 0 with a very large limit asks for the whole follow list in one page.
        params.put("limit","10000000");
        //拉取关注列表
        get(Config.substocksRoute,params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                ArrayList<StockBean> empArray = new ArrayList<StockBean>();
                // The list is emptied first, so a reply replaces rather than appends. If parsing
                // fails midway, only the codes added before the error remain.
                DataCenter.sharedInstance().setFocusStockList(empArray);
                try {
                    JSONArray jsonArray = new JSONArray(successStr);
                    for (int i=0; i<jsonArray.length(); i++) {
                        String codeStr = jsonArray.getString(i);
                        // Each array entry is a stock code string; the other three StockBean
                        // fields are left empty.
                        StockBean stockBean = new StockBean(codeStr, "", "", "");
                        DataCenter.sharedInstance().addFocusStock(stockBean);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onValidationSucceeded() {
        postLogin(et_phone.getText().toString(), et_password.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Phone and password failures each get their own toast; any other view gets the generic
        // message.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message;
            switch (view.getId()) {
                case R.id.et_phone:
                    message = "请输入正确手机号";
                    break;
                case R.id.et_password:
                    message = "请输入正确密码位数";
                    break;
                default:
                    message = "输入有错误";
                    break;
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }


    }

}
