/*
 * Lists system messages, each row showing the message text next to the same notification icon. It
 * reads the caller's list directly and caches each row's views in a holder tag.
 */
package com.zendatix.sichuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendatix.sichuan.R;
import com.zendatix.sichuan.models.MessageBean;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MessageBean> messages;

    public MessageAdapter(Context context, ArrayList<MessageBean> messages) {
        this.context = context;
        // No inflater is created here. getView creates it the first time it gets no recycled view.
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // The list must not be null. An empty list gives zero rows.
        return messages.isEmpty() ? 0 : messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        MessageViewHolder holder = null;
        if (convertView == null) {
            holder = new MessageViewHolder();
            // The inflater is created lazily here because the constructor does not create one.
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listitem_system_message, null);

            holder.messageView = convertView.findViewById(R.id.tv_systemt_message_message);
            holder.imageView = convertView.findViewById(R.id.iv_system_message_image);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        holder.messageView.setText(messages.get(i).getMessage());
        // The icon is the same for every message but is set on each bind, so the holder needs no
        // extra state.
        holder.imageView.setImageResource(R.drawable.u_notification);
        return convertView;
    }

    public final class MessageViewHolder {
        public TextView messageView;
        public ImageView imageView;
    }
}
