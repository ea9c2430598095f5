/*
 * Lets the user edit their signature: initView loads the current one from the shared DataCenter
 * user into the edit box, and a counter shows its length out of 200. Saving checks the limit,
 * sends the text with csrfPost, and on success writes the server's returned signature back to the
 * DataCenter user before closing. The activity is itself the TextWatcher that keeps the counter
 * current while the user types.
 */
package com.android.moneymiao.fortunecat.UI.Mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeclarationAty extends BaseAty implements TextWatcher{
    private EditText ed_declaration;
    private TextView tv_length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declaration_aty);
    }

    @Override
    protected void initView() {
        super.initView();
        ed_declaration = (EditText)findViewById(R.id.ed_declaration);
        tv_length = (TextView) findViewById(R.id.tv_length);
        tv_title.setText("修改签名档");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_nav_right.setText("保存");
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 200 limit is enforced only at save time; typing past it is allowed and the
                // counter simply reads, for example, 215/200.
                if (ed_declaration.getText().length() > 200 ) {
                    Toast.makeText(DeclarationAty.this, "宣言字数超过200字限制", Toast.LENGTH_SHORT).show();
                }else {
                    requestSaveDeclaration();
                }
            }
        });

        // The watcher is added before setText, so filling in the stored signature already runs
        // onTextChanged; the next line sets the same counter text again.
        ed_declaration.addTextChangedListener(this);
        ed_declaration.setText(DataCenter.sharedInstance().getUser().getSignature());
        tv_length.setText(ed_declaration.getText().toString().length() + "/200");

    }

    private void requestSaveDeclaration(){
        Map<String,String> params = new HashMap<>();
        params.put("signature",ed_declaration.getText().toString());

        csrfPost(Config.updateUserRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                try {
                    JSONObject jsonObject = new JSONObject(successStr);
                    // Stores the value the server echoes back rather than the local text, so
                    // DataCenter holds what was saved.
                    DataCenter.sharedInstance().getUser().setSignature(jsonObject.getString("signature"));
                    Toast.makeText(DeclarationAty.this, "修改用户数据成功", Toast.LENGTH_SHORT).show();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On an unreadable response the exception message is shown and the screen
                    // stays open with the edited text.
                    Toast.makeText(DeclarationAty.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the length from the field rather than from s; both hold the same text at this
        // point.
        tv_length.setText(ed_declaration.getText().toString().length() + "/200");
    }

    @Override
    public void afterTextChanged(Editable s) {


    }
}
