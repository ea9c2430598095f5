/*
 * Collects a new password twice and, once both fields pass the Saripaar rules declared on them,
 * posts it with csrfPost to the sign-in password reset route. Tapping done runs validate(), which
 * reports back through onValidationSucceeded or onValidationFailed. Only the success path reaches
 * the network, and a successful reply ends the screen with RESULT_OK.
 */
package com.android.moneymiao.fortunecat.UI.Login;

import android.os.Bundle;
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
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetPasswordAty extends BaseAty implements Validator.ValidationListener, View.OnClickListener {

	private Button btn_done;
	@Password
	private EditText et_newPassword;
	@ConfirmPassword
	private EditText et_confirmPassword;
	
	Validator validator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password_aty);
	}

	@Override
	protected void initView() {
		super.initView();
		tv_title.setText("忘记密码");
		btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
          
			@Override
			public void onClick(View view) {
				finish();
			}
		});
        btn_nav_right.setVisibility(View.INVISIBLE);
		
		et_newPassword = (EditText)findViewById(R.id.et_newPassword);
		et_confirmPassword = (EditText)findViewById(R.id.et_confirmPassword);

		btn_done = (Button)findViewById(R.id.btn_done);
		btn_done.setOnClickListener(this);

		// Each validate() call reports its outcome to this activity through the listener set on
		// the next line; without it the done button would have no visible effect.
		validator = new Validator(this);
		validator.setValidationListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_done:
			validator.validate();
			break;
		}
	}
	
	private void resetPassword(String password){
		Map<String, String> params = new HashMap<String, String>();
		params.put("password", password);
		// Both fields carry the same value because validation has already required the two inputs
		// to match.
		params.put("confirm_passwd", password);
		csrfPost(Config.resetSigninPasswordRoute, params, new NetWorkCallBack() {

			@Override
			public void successCallBack(String successStr) {
				Toast.makeText(SetPasswordAty.this, "密码修改成功", Toast.LENGTH_LONG).show();
				setResult(RESULT_OK);
				finish();
			}
		});
		
	}

	@Override
	public void onValidationSucceeded() {
		resetPassword(et_newPassword.getText().toString());
	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {
		// One short toast is shown per failing field, so a bad new password with a mismatched
		// confirmation shows two toasts in turn.
		for (ValidationError error : errors) {
			View view = error.getView();
			String message;
			switch (view.getId()) {
			case R.id.et_newPassword:
				message = "请输入正确密码位数";
				break;
			case R.id.et_confirmPassword:
				message = "两次输入密码不一致";
				break;
			default:
				message = "输入有错误";
				break;
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
	
}
