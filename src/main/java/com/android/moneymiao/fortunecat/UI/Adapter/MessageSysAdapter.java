/*
 * Binds a list of system messages to rows that show a date, a time and the message text. A row is
 * inflated only when the list view has none to recycle, and a ViewHolder kept in each row's tag
 * saves the view lookups on later calls.
 */
package com.android.moneymiao.fortunecat.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Model.MessageCCBean;
import com.android.moneymiao.fortunecat.R;

import java.util.List;

public class MessageSysAdapter extends BaseAdapter {
    private List<MessageCCBean> coll;
    private LayoutInflater mInflater;

    public MessageSysAdapter(Context context,List<MessageCCBean> coll) {
        this.coll=coll;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot rather than the message.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageCCBean entity = coll.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing null as the parent means the root layout parameters in the row layout are
            // not applied against the list.
            convertView = mInflater.inflate(R.layout.activity_message_sys_adapter, null);
            viewHolder = new ViewHolder();
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.sys_tv_date);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.sys_tv_time);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.sys_tv_content);
            // The holder is stored on the row's tag so a recycled row reaches its three text views
            // without calling findViewById again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null date hides the date field instead of showing empty text; a recycled row shows it
        // again when its date is set.
        if(entity.getDate()!=null){
            viewHolder.tvDate.setText(entity.getDate());
            viewHolder.tvDate.setVisibility(View.VISIBLE);
        }else {
            viewHolder.tvDate.setVisibility(View.GONE);
        }
        viewHolder.tvTime.setText(entity.getTime());
        viewHolder.tvContent.setText(entity.getContent());
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter; each inflated row gets one.
     */
    static class ViewHolder {
        public TextView tvDate;
        public TextView tvTime;
        public TextView tvContent;
    }
}
