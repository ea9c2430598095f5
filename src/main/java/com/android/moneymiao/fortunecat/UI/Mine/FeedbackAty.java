/*
 * Submits user feedback: the launching intent's "tag" extra decides whether the screen is labelled
 * as a suggestion or as a problem, and the same tag is sent as the feedback type. The submit
 * button checks that the description is not empty, then posts content, contact and type, and
 * closes after a success toast.
 */
package com.android.moneymiao.fortunecat.UI.Mine;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.Util.NetWorkCallBack;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAty extends BaseAty {
    private TextView tv_descrition;
    private EditText ed_description;
    private EditText ed_connect;
    private Button btn_bottom;

    /**
     * Read in loadIntentData and used by initView and requestFeedback, so it must be set before
     * initView runs, and the launching intent must carry a "tag" extra for the equals call.
     */
    String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_aty);
    }

    @Override
    protected void loadIntentData() {
        super.loadIntentData();
        tag = getIntent().getStringExtra("tag");
    }

    @Override
    protected void initView() {
        super.initView();
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_descrition = (TextView)findViewById(R.id.tv_description);
        ed_description = (EditText)findViewById(R.id.ed_description);
        ed_connect = (EditText)findViewById(R.id.ed_connect);
        btn_bottom = (Button)findViewById(R.id.btn_bottom);
        btn_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty description is blocked; a description of spaces has a length above
                // zero and is sent, and the contact field may be left empty.
                if (ed_description.getText().toString().length() <= 0 ) {
                    Toast.makeText(FeedbackAty.this, "空的反馈信息无法提交", Toast.LENGTH_SHORT).show();
                }else {
                    requestFeedback();
                }
            }
        });

        // Any tag other than "FB" gets the problem labels.
        if (tag.equals("FB")) {
            tv_title.setText("意见反馈");
            tv_descrition.setText("意见描述");
        }else {
            tv_title.setText("问题反馈");
            tv_descrition.setText("问题描述");
        }

    }

    private void requestFeedback(){
        Map<String,String> params = new HashMap<>();
        params.put("content",ed_description.getText().toString());
        params.put("contact",ed_connect.getText().toString());
        params.put("types",tag);
        post(Config.feedbackAddRoute, params, new NetWorkCallBack() {
            @Override
            public void successCallBack(String successStr) {
                // Only success is handled here; no failure callback is given.
                Toast.makeText(FeedbackAty.this, "提交反馈成功", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
