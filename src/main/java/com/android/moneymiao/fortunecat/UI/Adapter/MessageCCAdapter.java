package com.android.moneymiao.fortunecat.UI.Adapter;

import android.content.Context;

import com.android.moneymiao.fortunecat.Model.MessageCCBean;

import java.util.List;

/**
 * Shows position profit/loss messages. The rows are the same as the system messages' (date, time
 * and content of each MessageCCBean), so it reuses MessageSysAdapter as it is.
 */
public class MessageCCAdapter extends MessageSysAdapter {

    public MessageCCAdapter(Context context, List<MessageCCBean> coll) {
        super(context, coll);
    }
}
