/*
 * Shows the cached user's avatar, nick name and signature, and sends taps on the name and
 * signature rows to their own editing screens. initView looks up the views and makes this activity
 * the click listener for the back button and both rows. onStart refills the texts and the avatar
 * from DataCenter's user each time the screen comes to the front. onClick chooses the next step
 * from the tapped view's id.
 */
package com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo.EditPersonal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.UserBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.BaseAty;
import com.android.moneymiao.fortunecat.UI.Mine.DeclarationAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.squareup.picasso.Picasso;

/**
 * Profile editing hub. It shows the cached user's avatar, nick name and signature, and opens
 * ChangeNameAty or DeclarationAty for the two texts. The avatar is shown only, not uploaded.
 */
public class EditPersonalAty extends BaseAty implements View.OnClickListener {
    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_signature;
    private View cell_name;
    private View cell_signature;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies every id that initView looks up.
        setContentView(R.layout.activity_edit_personal_aty);
    }

    @Override
    protected void initView() {
        super.initView();
        tv_title.setText("编辑资料");
        btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        // The back button goes to the same onClick as the two rows.
        btn_nav_left.setOnClickListener(this);
        btn_nav_right.setVisibility(View.GONE);

        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_signature = (TextView) findViewById(R.id.tv_signature);

        cell_name = findViewById(R.id.cell_name);
        cell_name.setOnClickListener(this);
        cell_signature = findViewById(R.id.cell_signature);
        cell_signature.setOnClickListener(this);
    }

    /**
     * Re-reads the cached user each time, so a name or signature saved in ChangeNameAty or
     * DeclarationAty shows on return.
     */
    @Override
    protected void onStart() {
        super.onStart();
        UserBean userBean = DataCenter.sharedInstance().getUser();
        tv_name.setText(userBean.getNick_name());
        tv_signature.setText(userBean.getSignature());
        // The avatar URL is the server base plus /media/avatar/ plus the user's avatar name. The
        // image is resized to 76 units times Config.DENSITY, so a density of 2.0 gives 152 by 152
        // pixels. The placeholder shows until the download arrives.
        Picasso.with(this)
                .load(Config.baseUrl + "/media/avatar/" + userBean.getAvatar())
                .resize((int)(76*Config.DENSITY), (int)(76*Config.DENSITY))
                .placeholder(R.drawable.discover_head_default)
                .into(iv_avatar);
    }

    @Override
    public void onClick(View v) {
        // Any id without a case here falls to default and does nothing.
        switch (v.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.cell_name:
                startActivity(new Intent(this, ChangeNameAty.class));
                break;
            case R.id.cell_signature:
                startActivity(new Intent(this, DeclarationAty.class));
                break;
            default:
                break;
        }
    }
}
