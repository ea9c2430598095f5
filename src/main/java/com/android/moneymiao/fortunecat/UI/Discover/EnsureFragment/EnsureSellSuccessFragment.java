/*
 * Shows the result of a successful sell. From the arguments Bundle it derives the average sell
 * price, gross profit against the buy amount, a fee proportional to the sell amount, a per-buy tax
 * and the resulting net income. Profit and income are coloured by their sign.
 */
package com.android.moneymiao.fortunecat.UI.Discover.EnsureFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.R;

public class EnsureSellSuccessFragment extends Fragment {

    private View root;
    private TextView tv_sellPrice;
    private TextView tv_sellCount;
    private TextView tv_profit;
    private TextView tv_tax;
    private TextView tv_useMoney;
    private TextView tv_income;

    /**
     * 获取Fragment实例
     */
    public static EnsureSellSuccessFragment newInstance(Bundle dataBundle) {
        EnsureSellSuccessFragment fragment = new EnsureSellSuccessFragment();
        fragment.setArguments(dataBundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_ensure_sell_success, container, false);
        initView();
        return root;
    }

    /**
     * 初始化view
     */
    private void initView() {
        tv_sellPrice = (TextView) root.findViewById(R.id.tv_sellPrice);
        tv_sellCount = (TextView) root.findViewById(R.id.tv_sellCount);
        tv_profit = (TextView) root.findViewById(R.id.tv_profit);
        tv_useMoney = (TextView) root.findViewById(R.id.tv_useMoney);
        tv_tax = (TextView) root.findViewById(R.id.tv_tax);
        tv_income = (TextView) root.findViewById(R.id.tv_income);



        // 加载数据
        Bundle args = getArguments();
        // Missing keys read as 0 from the Bundle, so an absent buy_amount shows the whole sell
        // amount as profit.
        Float succ_num = args.getFloat("succ_num");
        Float succ_amount = args.getFloat("succ_amount");

        int buy_times = args.getInt("buy_times");
        Float buy_amount = args.getFloat("buy_amount");
        Double fixed_tax = args.getDouble("fixed_tax");
        int buy_tax = args.getInt("buy_tax");

        tv_sellPrice.setText(String.format("%.2f", succ_amount/succ_num));
        tv_sellCount.setText(String.format("%.0f", succ_num));

        tv_profit.setText(String.format("%.0f", succ_amount-buy_amount));
        // Negative values get the green colour 0xFF5ED33E; zero and positive values get red.
        if (succ_amount-buy_amount < 0 ) {
            tv_profit.setTextColor(0xFF5ED33E);
        }else {
            tv_profit.setTextColor(Color.RED);
        }

        // The fee is the sell amount multiplied by the double rate fixed_tax.
        tv_useMoney.setText(String.format("%.2f", succ_amount*fixed_tax));
        tv_tax.setText(String.format("%.2f", (float) buy_times*buy_tax));
        // Net income is profit minus fee minus tax. For example, amount 10000, buy_amount 9000,
        // fixed_tax 0.001, buy_times 2 and buy_tax 5 give 1000 - 10 - 10 = 980.00, coloured red.
        tv_income.setText(String.format("%.2f", (float) (succ_amount-buy_amount-succ_amount*fixed_tax-buy_times*buy_tax)));
        // The sign test repeats the expression shown above, so the colour follows the displayed
        // income.
        if (succ_amount-buy_amount-succ_amount*fixed_tax-buy_times*buy_tax < 0) {
            tv_income.setTextColor(0xFF5ED33E);
        }else {
            tv_income.setTextColor(Color.RED);
        }
    }
}
