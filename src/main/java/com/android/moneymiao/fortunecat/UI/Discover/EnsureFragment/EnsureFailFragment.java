/*
 * Shows a failure page whose single text view displays the message passed in the arguments Bundle
 * under failMessage.
 */
package com.android.moneymiao.fortunecat.UI.Discover.EnsureFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.R;

public class EnsureFailFragment extends Fragment {

    private View root;
    private TextView tv_fail;

    /**
     * 获取Fragment实例
     */
    public static EnsureFailFragment newInstance(Bundle dataBundle) {
        // The Bundle becomes the fragment's arguments, so initView reads it from getArguments
        // rather than from a field.
        EnsureFailFragment fragment = new EnsureFailFragment();
        fragment.setArguments(dataBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_ensure_fail, container, false);
        initView();
        return root;
    }

    /**
     * 初始化view
     */
    private void initView() {
        tv_fail = (TextView) root.findViewById(R.id.tv_fail);


        // 加载数据
        Bundle args = getArguments();
        // A Bundle without failMessage yields null from getString, and the text view then shows
        // nothing.
        tv_fail.setText(args.getString("failMessage"));

    }
}
