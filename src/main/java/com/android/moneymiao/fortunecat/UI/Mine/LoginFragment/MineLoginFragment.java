/*
 * Shows the signed-in user's nickname, signature and avatar inside a fragment, and opens
 * EditPersonalAty when the name row is tapped. The views are looked up once in onCreateView and
 * filled in onStart, so they are refilled from DataCenter's user each time the fragment becomes
 * visible again, including after returning from the edit screen.
 */
package com.android.moneymiao.fortunecat.UI.Mine.LoginFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.Model.UserBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.Mine.PersonalInfo.EditPersonal.EditPersonalAty;
import com.android.moneymiao.fortunecat.Util.DataCenter;
import com.squareup.picasso.Picasso;

public class MineLoginFragment extends Fragment {
    private View cell_userName;
    private ImageView iv_avatar;
    private TextView tv_userName;
    private TextView tv_userDeclaration;

    public MineLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_mine_login, container, false);

        cell_userName = root.findViewById(R.id.cell_userName);

        iv_avatar = (ImageView) root.findViewById(R.id.iv_avatar);

        tv_userName = (TextView) root.findViewById(R.id.tv_userName);
        tv_userDeclaration = (TextView) root.findViewById(R.id.tv_userDeclaration);

        // The intent carries no extras; this fragment picks up edits only by rereading DataCenter
        // in onStart.
        cell_userName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), EditPersonalAty.class);
                startActivity(i);
            }
        });


        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        // getUser's result is used without a null check, so a user must already be stored in
        // DataCenter when this fragment starts.
        UserBean userBean = DataCenter.sharedInstance().getUser();
        tv_userName.setText(userBean.getNick_name());
        tv_userDeclaration.setText(userBean.getSignature());
        // The avatar comes from Config.baseUrl plus /media/avatar/ plus the stored file name,
        // resized to 76 times Config.DENSITY per side (with DENSITY 2.0, 152 by 152 pixels), with
        // the default head image shown until it loads.
        Picasso.with(getActivity())
                .load(Config.baseUrl + "/media/avatar/" + userBean.getAvatar())
                .resize((int)(76*Config.DENSITY), (int)(76*Config.DENSITY))
                .placeholder(R.drawable.discover_head_default)
                .into(iv_avatar);
    }
}
