/*
 * Shows the result of a successful buy. It reads the filled amount and quantity from the arguments
 * Bundle and writes the unit price, quantity, total and a frozen sum into four text views of its
 * layout.
 */
package com.android.moneymiao.fortunecat.UI.Discover.EnsureFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.R;

public class EnsureBuySuccessFragment extends Fragment {

    private View root;
    private TextView tv_buyPrice;
    private TextView tv_buyCount;
    private TextView tv_totalPrice;
    private TextView tv_frozenMoney;

    /**
     * 获取Fragment实例
     */
    public static EnsureBuySuccessFragment newInstance(Bundle dataBundle) {
        // Callers must put float values under succ_amount and succ_num in the Bundle. They are
        // read only when the view is built.
        EnsureBuySuccessFragment fragment = new EnsureBuySuccessFragment();
        fragment.setArguments(dataBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_ensure_buy_success, container, false);
        initView();
        return root;
    }

    /**
     * 初始化view
     */
    private void initView() {
        tv_buyPrice = (TextView) root.findViewById(R.id.tv_buyPrice);
        tv_buyCount = (TextView) root.findViewById(R.id.tv_count);
        tv_totalPrice = (TextView) root.findViewById(R.id.tv_totalPrice);
        tv_frozenMoney = (TextView) root.findViewById(R.id.tv_frozenMoney);


        // 加载数据
        Bundle args = getArguments();
        Float succ_amount = args.getFloat("succ_amount");
        Float succ_num = args.getFloat("succ_num");

        // Average price is amount divided by count. With succ_num 0 the float division gives NaN
        // or Infinity instead of throwing.
        tv_buyPrice.setText(String.format("%.2f", succ_amount/succ_num));
        tv_buyCount.setText(String.format("%.0f", succ_num));
        tv_totalPrice.setText(String.format("%.0f", succ_amount));
        // The frozen sum is 100 for each started block of 1000 in the amount. For example, 2500
        // gives ceil(2.5)=3, shown as 300; 1000 gives 100; 0 gives 0.
        tv_frozenMoney.setText(((int)((Math.ceil(succ_amount/1000.0f))*100)) + "");
    }
}
