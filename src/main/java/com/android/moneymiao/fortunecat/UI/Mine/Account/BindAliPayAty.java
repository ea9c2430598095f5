/*
 * Lets the user either bind an Alipay account for the first time or request a change to an
 * existing one. The mode depends on whether the cached DataCenter user already has a non-empty
 * Alipay account. In bind mode the info section is hidden, and the typed account is checked by
 * hand and posted. In change mode the old account is shown read-only, and Saripaar validates the
 * annotated new-account and phone fields before the change request is posted. On success in either
 * mode, the cached user's Alipay account is updated and the screen closes.
 */
package com.android.moneymiao.fortunecat.UI.Mine.Account;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Length;
import com.mobsandgeeks.saripaar.annotation.Pattern;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindAliPayAty extends BaseAty implements Validator.ValidationListener{
    private EditText ed_account;

    /**
     * At least one character is required. The validator only runs in change mode, so this rule
     * applies only there.
     */
    @Length(min = 1)
    private EditText ed_newAccount;

    /**
     * Must be 1 followed by exactly ten digits: 13800000000 passes, while 23800000000 or a
     * ten-digit number fails.
     */
    @Pattern(regex = "^1\\d{10}$")
    private EditText ed_phone;

    /**
     * Carries no validation annotation; its text only goes into the reason sent with a change
     * request.
     */
    private EditText ed_QQ;

    private Button btn_commit;

    private View section_info;

    Validator validator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_ali_pay_aty);
    }


    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("支付宝绑定");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BindAliPayAty.this.finish();
            }
        });
        btn_nav_right.setVisibility(View.INVISIBLE);
        ed_account = (EditText) findViewById(R.id.ed_account);
        ed_newAccount = (EditText) findViewById(R.id.ed_newAccount);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_QQ = (EditText) findViewById(R.id.ed_QQ);
        btn_commit = (Button) findViewById(R.id.btn_commit);
        section_info = findViewById(R.id.section_info);

        // The validator works from the annotations on this activity's fields and reports back
        // through onValidationSucceeded or onValidationFailed.
        validator = new Validator(this);
        validator.setValidationListener(this);

        if (DataCenter.sharedInstance().getUser().getAlipay().length() > 0){
            loadChangeAliPay();
        }else {
            loadSetAliPay();
        }

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is tested again at click time with the same check used above, so the
                // button's action matches the layout that was set up.
                if (DataCenter.sharedInstance().getUser().getAlipay().length() > 0){
                    //修改支付宝
                    validator.validate();
                }else{
                    //绑定支付宝
                    requestSetAlipay();
                }
            }
        });
    }

    private void requestSetAlipay(){
        // ed_account has no annotation, so emptiness is checked here rather than by the validator.
        if (ed_account.getText().toString().length() <= 0){
            Toast.makeText(this,"支付宝账号不能为空",Toast.LENGTH_SHORT).show();
        }else{
            Map<String,String>params = new HashMap<String, String>();
            params.put("alipay",ed_account.getText().toString());
            csrfPost(Config.setAlipayRoute, params, new NetWorkCallBack() {
                @Override
                public void successCallBack(String successStr) {
                    // Updating the cached user lets AccountAty and CashAty show the new account
                    // without fetching the user again.
                    DataCenter.sharedInstance().getUser().setAlipay(ed_account.getText().toString());
                    Toast.makeText(BindAliPayAty.this,"设置成功",Toast.LENGTH_SHORT).show();
                    BindAliPayAty.this.finish();
                }
            });
        }

    }

    private void loadSetAliPay(){
        section_info.setVisibility(View.GONE);
        ed_account.setHint("输入支付宝");
    }

    private void loadChangeAliPay(){
        ed_account.setHint("原账号：" + DataCenter.sharedInstance().getUser().getAlipay());
        // In change mode the old account appears only as a hint and the field cannot take focus,
        // so the new value must come from ed_newAccount.
        ed_account.setFocusable(false);
        ed_account.setGravity(Gravity.CENTER);
    }

    @Override
    public void onValidationSucceeded() {
        Map<String,String> params = new HashMap<>();
        params.put("new_alipay",ed_newAccount.getText().toString());
        // Phone and QQ are joined into one free-text reason; an empty QQ field just leaves that
        // part blank.
        params.put("reason", "手机号为，" + ed_phone.getText().toString() + "QQ号为" + ed_QQ.getText().toString());
        csrfPost(Config.modifyAlipayRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                DataCenter.sharedInstance().getUser().setAlipay(ed_newAccount.getText().toString());
                Toast.makeText(BindAliPayAty.this,"修改成功",Toast.LENGTH_SHORT).show();
                BindAliPayAty.this.finish();
            }
        });
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Shows one toast per failed field, so an empty new account plus a bad phone number
        // produces two toasts in turn.
        for (ValidationError error : errors) {
            View view = error.getView();
            String message;
            switch (view.getId()){
                case R.id.ed_newAccount:
                    message = "支付宝账号不能为空";
                    break;

                case R.id.ed_phone:
                    message = "请输入正确手机号";
                    break;

                default:
                    message = "输入有错误";
            }
            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
        }
    }
}
