/*
 * Inflates a navigation bar layout and exposes its left button, right button and title as public
 * fields for a host screen to fill in. onCreateView must run before those fields or setSubtile are
 * used, since both depend on views found in the inflated root.
 */
package com.android.moneymiao.fortunecat.UI.NavFragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Config.Config;
import com.android.moneymiao.fortunecat.R;

public class NavFragment extends Fragment {

    private View root;
    public Button btn_left;
    public Button btn_right;
    public TextView tv_title;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_navigation, container,
                false);
        initView();
        return root;
    }

    public TextView tv_subTitle;

    private void initView() {
        btn_left = (Button) root.findViewById(R.id.btn_left);

        ViewGroup.LayoutParams lp_left = btn_left.getLayoutParams();
        // Sizes are given in dp and scaled by Config.DENSITY to pixels, then truncated to whole
        // pixels. At a density of 1.5 the button becomes 108 by 72.
        lp_left.width = (int) (72 * Config.DENSITY);
        lp_left.height = (int) (48 * Config.DENSITY);

        btn_left.setLayoutParams(lp_left);
        btn_left.setGravity(Gravity.CENTER_VERTICAL);
        btn_right = (Button) root.findViewById(R.id.btn_right);

        tv_title = (TextView) root.findViewById(R.id.tv_title);
    }

    /**
     * The subtitle view is built only on the first call and added under ll_title at wrap-content
     * size. The title shrinks to 16 so both texts fit, and later calls only replace the text. The
     * fragment must be attached, because getActivity supplies the context.
     */
    public void setSubtile(String subTitle) {
        if (tv_subTitle == null) {
            tv_subTitle = new TextView(getActivity());
            tv_subTitle.setText(subTitle);
            tv_subTitle.setTextColor(Color.WHITE);
            tv_subTitle.setTextSize(12);
            tv_title.setTextSize(16);
            LinearLayout linearLayout = (LinearLayout) root.findViewById(R.id.ll_title);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.addView(tv_subTitle, layoutParams);
            linearLayout.requestLayout();
        }
        tv_subTitle.setText(subTitle);
    }

}
