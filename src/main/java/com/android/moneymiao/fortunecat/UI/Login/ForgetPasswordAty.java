/*
 * Password-recovery screen. One tap requests an SMS code for the entered phone; once the server
 * accepts, a 60-second countdown starts and disables the send button. The next-step button
 * validates the phone and code fields, then posts the code for checking. A checked code opens
 * SetPasswordAty for a result, and a RESULT_OK from it closes this screen too. The countdown runs
 * on a Timer thread that only posts messages, while the main-thread Handler owns the counter and
 * updates the button.
 */
package com.android.moneymiao.fortunecat.UI.Login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPasswordAty extends BaseAty implements View.OnClickListener, Validator.ValidationListener {
    private Button btn_sendCode;
    private Button btn_nextStep;

    /**
     * Accepts exactly 11 digits starting with 1. It is checked only on next step, not when the
     * code is sent.
     */
    @Pattern(regex = "^1\\d{10}$")
    private EditText et_phone;

    @Length(min = 4)
    private EditText et_verfy;


    Validator validator;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_aty);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the SetPasswordAty launch made in checkVerifyCode.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("忘记密码");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_nav_right.setVisibility(View.INVISIBLE);

        et_phone = (EditText) findViewById(R.id.et_phone);
        et_verfy = (EditText) findViewById(R.id.et_verify);

        btn_sendCode = (Button) findViewById(R.id.btn_sendCode);
        btn_sendCode.setOnClickListener(this);
        btn_nextStep= (Button) findViewById(R.id.btn_nextStep);
        btn_nextStep.setOnClickListener(this);


        validator =  new Validator(this);
        validator.setValidationListener(this);

    }

    private Timer timer = null;
    int sendCodeTime = 60;
    /**
     * Each what=1 message stands for one second: it shows the current count, then decrements it.
     * When the count reaches 0 it is reset to 60, the timer is cancelled and the button is
     * re-enabled in red. Labels run from 60s down to 1s, and the 1s label is overwritten within
     * that same message.
     */
    final Handler handler = new Handler (){
        @Override
        public void handleMessage (Message msg) {
            switch (msg.what) {
                case 1:
                    btn_sendCode.setText(sendCodeTime + "s后可获取");
                    sendCodeTime--;
                    if (sendCodeTime == 0) {
                        sendCodeTime = 60;
                        timer.cancel();
                        btn_sendCode.setText("获取验证码");
                        btn_sendCode.setClickable(true);
                        btn_sendCode.setBackgroundColor(0xFFEC463E);
                    }else {
                        btn_sendCode.setClickable(false);
                        btn_sendCode.setBackgroundColor(0xFFB2B2B2);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stopping the Timer here means no tick messages are posted after the activity is gone.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //短信验证码
            case R.id.btn_sendCode:
                // The raw field text is sent without running the validator.
                postVerifyCode(et_phone.getText().toString());
                break;

            //下一步
            case R.id.btn_nextStep:
                validator.validate();
                break;

            default:
                break;
        }

    }

    private void postVerifyCode(String phone) {
        // 网络获取数据
        Map<String, String> params = new HashMap<String, String>();
        //请求参数
        params.put("phone", phone);
        params.put("is_signup", "0");
        //post 请求
        post(Config.getVerifyCodeRoute,params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                btn_sendCode.setClickable(false);
                // A second tap sent before the first reply replaces the running countdown.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // The first tick, at delay 0, shows 60s immediately, and further ticks follow
                // every 1000 ms. run executes on the Timer thread, so it only hands a message to
                // the Handler.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }, 0, 1000);
            }
        });
    }

    /**
     * Only the entered code is posted; the phone field is not part of the request.
     */
    private void checkVerifyCode(String verify_code) {
        // 网络获取数据
        Map<String, String> params = new HashMap<String, String>();
        //请求参数
        params.put("verify_code",verify_code);
        //post 请求
        post(Config.checkVerifyCodeRoute,params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                Intent i = new Intent(ForgetPasswordAty.this, SetPasswordAty.class);
                // Request code 0 routes SetPasswordAty's result back to onActivityResult.
                startActivityForResult(i, 0);
            }
        });
    }




    @Override
    public void onValidationSucceeded() {
        // Reached only after both annotated fields pass validation.
        checkVerifyCode(et_verfy.getText().toString());
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Each failing field gets its own toast, chosen by view id, so two invalid fields queue
        // two toasts.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message;
            switch (view.getId()) {
                case R.id.et_phone:
                    message = "请输入正确手机号";
                    break;
                case R.id.et_verify:
                    message = "请输入验证码";
                    break;
                default:
                    message = "输入有错误";
                    break;
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }
}
