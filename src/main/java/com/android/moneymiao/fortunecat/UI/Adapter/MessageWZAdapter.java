/*
 * Turns a shared list of MessageWZBean into rows for a list view. getView inflates
 * message_wztz_cell only when there is no recycled row to reuse, and keeps its three child views
 * in a ViewHolder stored as the row's tag. Each bind then fills those views from the item at that
 * position, and Picasso loads the cover asynchronously. The adapter only reads the list, so
 * whoever owns it changes it and then calls notifyDataSetChanged.
 */
package com.android.moneymiao.fortunecat.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.moneymiao.fortunecat.Model.MessageWZBean;
import com.android.moneymiao.fortunecat.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows 玩转投资 notices, one row per MessageWZBean: the cover image, the title and the content.
 * Taps are handled by the activity.
 */
public class MessageWZAdapter extends BaseAdapter {
    private List<MessageWZBean> coll;
    private Context context;
    private LayoutInflater mInflater;

    public MessageWZAdapter(Context context, List<MessageWZBean> coll) {
        // Kept by reference, as in MessageSysAdapter, so new items show after notifyDataSetChanged.
        this.coll = coll;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * This reads the live size of the shared list, so adding items without notifyDataSetChanged
     * leaves the view out of step.
     */
    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    /**
     * The position is used as the id, so an item's id changes when items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageWZBean entity = coll.get(position);
        ViewHolder viewHolder;
        // A new row is inflated only when the list view has none to recycle; a reused row already
        // carries its holder in the tag.
        if (convertView == null) {
            // With a null parent the root layout params in message_wztz_cell are not applied
            // against the list.
            convertView = mInflater.inflate(R.layout.message_wztz_cell, null);
            viewHolder = new ViewHolder();
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.wztz_iv_cover);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.wztz_tv_title);
            viewHolder.tvContent = (TextView) convertView.findViewById(R.id.wztz_tv_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The cover is loaded on every bind, including for a reused row, so it always follows the
        // current item; Picasso drops any earlier pending load into the same ImageView.
        Picasso.with(context).load(entity.getImgUrl()).into(viewHolder.ivCover);
        viewHolder.tvTitle.setText(entity.getTitle());
        viewHolder.tvContent.setText(entity.getContent());
        return convertView;
    }

    /**
     * This class is static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        public ImageView ivCover;
        public TextView tvTitle;
        public TextView tvContent;
    }
}
