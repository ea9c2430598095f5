/*
 * Lets the user edit their nickname, with a live character counter, and saves it to the server.
 * initView wires the nav buttons, makes the activity its own TextWatcher and fills the field from
 * the user held by DataCenter. Each edit refreshes the "n/10" counter. Saving is refused above 10
 * characters; otherwise requestSaveName posts the name and, when the reply parses, writes the
 * server's nick_name into the shared user before closing.
 */
package com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo.EditPersonal;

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

public class ChangeNameAty extends BaseAty implements TextWatcher {

    private EditText ed_declaration;
    private TextView tv_length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_name_aty);
    }

    @Override
    protected void initView() {
        super.initView();
        ed_declaration = (EditText)findViewById(R.id.ed_declaration);
        tv_length = (TextView)findViewById(R.id.tv_length);
        tv_title.setText("修改昵称");
        //back
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeNameAty.this.finish();
            }
        });
        btn_nav_right.setText("保存");
        btn_nav_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts UTF-16 characters, not bytes. A 10-character name is sent,
                // while an 11-character one only shows the toast and sends no request.
                if(ed_declaration.getText().length() > 10){
                    Toast.makeText(ChangeNameAty.this,"昵称字数超过10字限制",Toast.LENGTH_SHORT).show();
                }
                else{
                    requestSaveName();
                }
            }
        });
        // The watcher is attached before the field is filled, so the setText below also fires
        // onTextChanged.
        ed_declaration.addTextChangedListener(this);
        //Init data.
        ed_declaration.setText(DataCenter.sharedInstance().getUser().getNick_name());
        // Sets the counter directly as well, so a stored two-character nickname shows "2/10".
        tv_length.setText(ed_declaration.getText().toString().length()+"/10");
    }

    private void requestSaveName(){
        Map<String,String> params = new HashMap<String, String>();
        params.put("nick_name",ed_declaration.getText().toString());

        csrfPost(Config.updateUserRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(successStr);
                    // The stored nickname is taken from the server's reply, not from the typed
                    // text. A reply without nick_name throws JSONException and skips this update.
                    DataCenter.sharedInstance().getUser().setNick_name(jsonObject.getString("nick_name"));
                    Toast.makeText(ChangeNameAty.this,"修改用户数据成功",Toast.LENGTH_SHORT).show();
                    ChangeNameAty.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse error the screen stays open and the toast shows the exception
                    // message.
                    Toast.makeText(ChangeNameAty.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Recomputed from the whole field on every change. The count can pass the limit, e.g.
        // "12/10", because typing is not truncated here; the name is only rejected on save.
        tv_length.setText(ed_declaration.getText().toString().length()+"/10");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
