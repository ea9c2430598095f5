/*
 * Verifies a phone number with a code issued by the server, then either logs in when opened from
 * registration or marks the current user as verified. loadIntentData supplies phone, password and
 * fromAty, and fromAty chooses every branch. Sending a code starts a Timer whose task posts to
 * handler, which counts sendCodeTime down on the send button and enables skip at the end. Tapping
 * done checks the code length, then checkVerifyCode and setVerify run as chained requests, each
 * started from the previous one's success callback.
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

import com.alibaba.fastjson.JSON;
import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.UserBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.HomeAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class VerificationAty extends BaseAty implements View.OnClickListener, Validator.ValidationListener {
	
	private EditText et_phone;
	/**
	 * At least four characters are required before the code is sent for checking; shorter input
	 * goes to onValidationFailed instead.
	 */
	@Length(min = 4)
	private EditText et_verfy;
	private Button btn_sendCode;
	private Button btn_skip;
	private Button btn_done;
	Validator validator;
	
	private String phone;
	private String password;
	private String fromAty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verification_aty);
	}
	
	@Override
	protected void loadIntentData(){
		super.loadIntentData();
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		password = intent.getStringExtra("password");
		fromAty = intent.getStringExtra("fromAty");
	}
	
	@Override
    protected void onDestroy(){
    	// Stops the countdown so the timer thread no longer posts messages that touch this
    	// activity's views after it is destroyed.
    	if(timer != null){
    	   timer.cancel();
		   timer = null;	
    	}
       super.onDestroy();	
    }

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("验证");
		
		// When opened from registration the back arrow is hidden, which leaves verifying or
		// skipping as the ways forward.
		if(fromAty.equals("RegisterAty")){
			btn_nav_left.setVisibility(View.INVISIBLE);
		}
		btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
          
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        btn_nav_right.setVisibility(View.INVISIBLE);
		
		et_phone = (EditText)findViewById(R.id.et_phone);
		et_verfy = (EditText)findViewById(R.id.et_verify);

		btn_sendCode = (Button)findViewById(R.id.btn_sendCode);
		btn_sendCode.setOnClickListener(this);

		btn_done = (Button)findViewById(R.id.btn_done);
		btn_done.setOnClickListener(this);

		btn_skip = (Button)findViewById(R.id.btn_skip);
		btn_skip.setOnClickListener(this);
		// Skipping only becomes possible once the code countdown has finished
		btn_skip.setClickable(false);

		validator = new Validator(this);
        validator.setValidationListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sendCode:	
			postVerifyCode(et_phone.getText().toString());
			break;
		case R.id.btn_done:
			validator.validate();
			break;
		case R.id.btn_skip:
			// Skipping after registration still logs in with the credentials passed in the intent,
			// so the user reaches the home screen without a verified phone.
			if(fromAty.equals("RegisterAty")){
				postLogin(phone, password);
			}else{
				finish();
			}
			break;
		}
	}

	private void checkVerifyCode(String verify_code){
		Map<String, String> params = new HashMap<String, String>();
		params.put("verify_code", verify_code);
		
		post(Config.checkVerifyCodeRoute, params, new NetWorkCallBack() {
			@Override
			public void successCallBack(String successStr) {
				setVerify();
			}
		});
	}
	
	private void setVerify(){
		Map<String, String> params = new HashMap<String, String>();
		// The referring phone comes from the phone field on screen, not from the phone extra that
		// postLogin uses.
		params.put("refer_phone", et_phone.getText().toString());
		
		post(Config.setVerifyRoute, params, new NetWorkCallBack() {
			@Override
			public void successCallBack(String successStr) {
				if(fromAty.equals("RegisterAty")){
					postLogin(phone, password);
				}else{
					Toast.makeText(VerificationAty.this, "验证成功", Toast.LENGTH_LONG).show();
					DataCenter.sharedInstance().getUser().setIs_verify(true);
					finish();
				}			
			}
		});	
	}

	private void postLogin(String phone,String password){
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("password", password);
		
		post(Config.signinRoute, params, "登录中...", new NetWorkCallBack() {
			@Override
			public void successCallBack(String successStr) {
				// The reply body is parsed as a UserBean and made the current user in DataCenter
				// before the home screen is opened.
				UserBean userBean = JSON.parseObject(successStr, UserBean.class);
				DataCenter.sharedInstance().setUser(userBean);
				
				Toast.makeText(VerificationAty.this, "注册成功", Toast.LENGTH_LONG).show();
				Intent i = new Intent(VerificationAty.this,HomeAty.class);
		        startActivity(i);
		        // RESULT_OK is set before finish so that the activity which started this one for a
		        // result receives it.
		        setResult(RESULT_OK);
				finish();
			}
		});		
	}

	private Timer timer = null;
    /**
     * Seconds left on the resend countdown. handler decrements it and sets it back to 60 when a
     * countdown completes.
     */
    int sendCodeTime = 60;
	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * update buttons while the timer thread only sends messages.
	 */
	final Handler handler = new Handler() {
	   @Override
	   public void handleMessage(Message msg) {
	   	   switch (msg.what) {
	   	   case 1:
	   		   btn_sendCode.setText(sendCodeTime+"s后可获取");
	   		   // Trace: the first tick, at time zero, shows 60s and leaves 59; the tick that shows
	   		   // 1s brings the count to 0, which resets it to 60, cancels the timer and re-enables
	   		   // both buttons about 59 seconds after the code was sent.
	   		   sendCodeTime--;
			   if(sendCodeTime == 0){
				   sendCodeTime = 60;
				   timer.cancel();
				   
				   btn_sendCode.setText("获取验证码");
				   btn_sendCode.setClickable(true);
				   btn_sendCode.setBackgroundColor(0xFFEC463E);
			
				   btn_skip.setClickable(true);
				   btn_skip.setBackgroundResource(R.drawable.verify_skip_btn_checkable);
			   }else{
				   btn_sendCode.setClickable(false);
				   btn_sendCode.setBackgroundColor(0xFFB2B2B2);
			   }
			   break;
	   	   }
	   }
   };
   
   private void postVerifyCode(String phone){
		Map<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		// is_signup is 1 when this screen was opened from registration and 0 otherwise.
		if(fromAty.equals("RegisterAty")){
			params.put("is_signup", "1");
		}else{
			params.put("is_signup", "0");
		}
		
		post(Config.getVerifyCodeRoute, params, new NetWorkCallBack() {
			@Override
			public void successCallBack(String successStr) {
				btn_sendCode.setClickable(false);
			    // The TimerTask runs on the timer's own thread, so it touches no views and only
			    // posts messages to handler. A second tap sent before the first reply replaces the
			    // running countdown.
			    if(timer != null){
			    	timer.cancel();
			    }
			    timer = new Timer();
			    timer.schedule(new TimerTask() {
				   public void run() {
					   Message message = new Message();
					   message.what = 1;
					   handler.sendMessage(message);
					}
				}, 0, 1000);		
			}
		});	
	}
   

	@Override
	public void onValidationSucceeded() {
		checkVerifyCode(et_verfy.getText().toString());
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// Every error gets the same prompt to enter the code, whatever rule failed.
		for (ValidationError error : errors) {
			String message = "请输入验证码";
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}

}
