/*
 * Registration screen. The phone, password and protocol checkbox are validated before the phone,
 * password, phone again as nickname and an optional referrer phone are posted. On success it opens
 * VerificationAty for a result, passing the phone and password. A RESULT_OK from verification
 * becomes this screen's result before it closes, so LoginAty closes too. The protocol button shows
 * the service agreement in BaseWebAty.
 */
package com.android.moneymiao.fortunecat.UI.Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Web.BaseWebAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegisterAty extends
        BaseAty implements Validator.ValidationListener, View.OnClickListener{
    private static final String TAG = "RegisterAty";

    private Button btn_protocol;
    private Button btn_register;

    @Pattern(regex = "^1\\d{10}$")
    private EditText et_phone;
    /**
     * Referrer phone. It carries no validation annotation, so it may be empty.
     */
    private EditText et_recommend;

    @Password
    private EditText et_password;

    /**
     * Validation fails until this box is ticked.
     */
    @Checked
    private CheckBox cb_hacReadTheProtocol;
    /**
     * Caller tag read in loadIntentData. initView compares it with "MineAty", so the intent extra
     * must be read first.
     */
    private String fromAty;

    //验证器
    Validator validator;

    ACProgressFlower dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_aty);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is VerificationAty. Forwarding RESULT_OK reaches LoginAty, which also waits on
        // request 0.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void loadIntentData() {
        super.loadIntentData();
        fromAty = getIntent().getStringExtra("fromAty");
    }

    @Override
    protected void initView() {
        super.initView();


        tv_title.setText("注册");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });

        btn_nav_right.setText("登录");
        // This button only finishes the screen, returning to the one below, which is the login
        // form when opened from LoginAty.
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });



        // When opened from MineAty, the login shortcut is hidden.
        if (fromAty.equals("MineAty")) {
            btn_nav_right.setVisibility(View.INVISIBLE);
        }

        btn_protocol = (Button) findViewById(R.id.btn_protocol);
        btn_protocol.setOnClickListener(this);

        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);

        cb_hacReadTheProtocol = (CheckBox) findViewById(R.id.cb_hasReadTheProtocol);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_password = (EditText) findViewById(R.id.et_password);
        et_recommend = (EditText) findViewById(R.id.et_recommend);

        et_phone.setFocusable(true);
        et_phone.setFocusableInTouchMode(true);
        et_phone.requestFocus();


        //注册验证输入者
        validator =  new Validator(this);
        validator.setValidationListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_protocol:{
                Intent i = new Intent(RegisterAty.this, BaseWebAty.class);
                // The page URL joins Config.baseUrl with the protocol route.
                i.putExtra("urlStr", Config.baseUrl + Config.resisterProtocolRoute);
                i.putExtra("navStr", "招财喵服务协议");
                startActivity(i);
                break;
            }

            case R.id.btn_register:
                // The validation outcome arrives through onValidationSucceeded or
                // onValidationFailed.
                validator.validate();
                break;

        }
    }

    @Override
    public void onValidationSucceeded() {
        // The referrer text is passed even when empty.
        postRegister(et_phone.getText().toString(), et_password.getText().toString(), et_recommend.getText().toString());
    }

    private void postRegister(String phone, String password, String recommend) {
        // 网络获取数据
        Map<String, String> params = new HashMap<String, String>();
        //请求参数
        params.put("phone",phone);
        params.put("signin_passwd",password);
        // The phone number doubles as the initial nickname.
        params.put("nick_name",phone);
        params.put("refer_phone",recommend);
        //post 请求
        post(Config.signupRoute,params, "注册中...", new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                Intent i = new Intent(RegisterAty.this, VerificationAty.class);
                // Phone and password are read from the fields again rather than from the method
                // parameters, so VerificationAty receives the field contents as they are when the
                // reply arrives.
                i.putExtra("phone", et_phone.getText().toString());
                i.putExtra("password", et_password.getText().toString());
                // This launch is tagged with fromAty RegisterAty, the same extra convention this
                // screen reads in loadIntentData.
                i.putExtra("fromAty", "RegisterAty");
                startActivityForResult(i, 0);
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing view gets its own toast; an unticked checkbox reports the agreement
        // message.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message;
                switch (view.getId()) {
                case R.id.cb_hasReadTheProtocol:
                    message = "注册招财喵账号需要同意服务协议";
                    break;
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
