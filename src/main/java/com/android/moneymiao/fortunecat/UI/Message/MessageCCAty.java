/*
 * Shows MessageCCBean entries in a ListView through MessageCCAdapter, and initData builds that
 * list from one entry whose date, time and content are fixed in code.
 */
package com.android.moneymiao.fortunecat.UI.Message;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.moneymiao.fortunecat.Model.MessageCCBean;
import com.android.moneymiao.fortunecat.R;
import com.android.moneymiao.fortunecat.UI.Adapter.MessageCCAdapter;
import com.android.moneymiao.fortunecat.UI.BaseAty;

import java.util.ArrayList;
import java.util.List;

public class MessageCCAty extends BaseAty{

	private ListView mListView;
	private MessageCCAdapter mAdapter;
	/**
	 * Initialized at declaration so initData can add to it straight away.
	 */
	private List<MessageCCBean> mlist = new ArrayList<MessageCCBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_ccyk);
	}
	
	@Override
	protected void initView(){
		super.initView();
		btn_nav_left.setBackgroundResource(R.drawable.back_btn);
        btn_nav_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				}
			});    
		mListView = (ListView) findViewById(R.id.message_ccyk_listview);
		tv_title.setText("持仓盈亏");
		
		// initData runs last because it needs mListView, found above, to attach the adapter.
		initData();
	}
	
	public void initData(){
		MessageCCBean entity = new MessageCCBean();
		entity.setDate("2222-22-22");
		entity.setTime("22:22");
		entity.setContent("你好，我是持仓盈亏小管家。你可以先添加一些持仓产品，以后每天傍晚我将提醒你查看最新的持仓盈亏。改为每天早上提成，请发送ZS给我");
		mlist.add(entity);
		// The adapter is created after the entry is added, so the first layout already shows it.
		mAdapter = new MessageCCAdapter(MessageCCAty.this, mlist);
		mListView.setAdapter(mAdapter);
	}
}
