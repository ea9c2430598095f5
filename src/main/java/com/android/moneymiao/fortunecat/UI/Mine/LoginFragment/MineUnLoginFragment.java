package com.android.moneymiao.fortunecat.UI.Mine.LoginFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.Login.LoginAty;
import com.android.moneymiao.fortunecat.UI.Login.RegisterAty;

/**
 * Logged-out header of the Mine tab, with the default avatar and 登录 / 注册 buttons. Both screens
 * are started by the activity for a result, so a login or registration reaches
 * MineAty.onActivityResult, which swaps in MineLoginFragment.
 */
public class MineUnLoginFragment extends Fragment implements View.OnClickListener {
    private Button btn_login;
    private Button btn_register;

    public MineUnLoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine_unlogin, container, false);

        btn_login = (Button) root.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
        btn_register = (Button) root.findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.btn_login:
                i = new Intent(getActivity(), LoginAty.class);
                break;
            case R.id.btn_register:
                i = new Intent(getActivity(), RegisterAty.class);
                break;
            default:
                return;
        }
        i.putExtra("fromAty", "MineAty");
        getActivity().startActivityForResult(i, 0);
    }
}
