/*
 * Changes the sign-in password after local checks. Saripaar's Validator reads the @Password
 * annotations on the three fields. Tapping btn_sure runs validate, which reports back through
 * onValidationSucceeded or onValidationFailed. On success the new and confirm entries must also
 * match; then requestChangePassword posts the old, new and confirmation values, and a successful
 * reply closes the screen.
 */
package com.android.moneymiao.fortunecat.UI.Mine.Setting;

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
import com.mobsandgeeks.saripaar.annotation.Password;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangePasswordAty extends BaseAty implements Validator.ValidationListener {

    /**
     * The annotation only takes effect through the Validator built in initView, which reads it
     * from these fields. They must therefore be assigned before validate is called.
     */
    @Password
    private EditText ed_newPassword;

    @Password
    private EditText ed_confirm;

    @Password
    private EditText ed_oldPassword;

    private Button btn_sure;

    //Validate
    Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_aty);
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("修改密码");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordAty.this.finish();
            }
        });

        ed_oldPassword = (EditText)findViewById(R.id.ed_oldPassword);
        ed_newPassword = (EditText)findViewById(R.id.ed_newPassword);
        ed_confirm = (EditText)findViewById(R.id.ed_confirm);
        btn_sure = (Button)findViewById(R.id.btn_sure);

        //Validate util
        validator = new Validator(this);
        validator.setValidationListener(this);
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the rules on each tap. Results come back through the listener methods, not
                // a return value.
                validator.validate();
            }
        });

    }

    @Override
    public void onValidationSucceeded() {
        //两次密码必须是一样的。
        if(ed_newPassword.getText().toString().equals(ed_confirm.getText().toString())){
            requestChangePassword();
        }
        else{
            Toast.makeText(this,"两次输入的密码不同，请重新输入",Toast.LENGTH_SHORT).show();
        }

    }

    private void requestChangePassword(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("old_passwd",ed_oldPassword.getText().toString());
        params.put("new_passwd",ed_newPassword.getText().toString());
        params.put("confirm_passwd", ed_confirm.getText().toString());

        csrfPost(Config.modifySigninPasswdRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                    // The response body is ignored; any reply routed to successCallBack counts as
                    // success.
                    Toast.makeText(ChangePasswordAty.this,"修改密码成功",Toast.LENGTH_SHORT).show();
                    ChangePasswordAty.this.finish();
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Shows one toast per failed field, so three bad fields queue three toasts, shown one
        // after another.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message;

            switch (view.getId()) {
                case R.id.ed_oldPassword:
                    message = "请输入正确密码位数";
                    break;
                case R.id.ed_newPassword:
                    message = "请输入正确密码位数";
                    break;
                case R.id.ed_confirm:
                    message = "请输入正确密码位数";
                    break;
                // Covers any view other than the three password fields.
                default:
                    message = "输入有错误";
                    break;
            }

            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }
}
