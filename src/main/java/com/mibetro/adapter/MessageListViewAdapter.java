/*
 * Shows each string in the inherited items list as one line of a plain list, using the platform's
 * single-text row layout.
 */
package com.mibetro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mibetro.base.BaseAppAdapter;

import java.util.ArrayList;

/**
 * 我的消息列表适配器
 */
public class MessageListViewAdapter extends BaseAppAdapter<String> {

    public MessageListViewAdapter(Context context) {
        super(context, new ArrayList<String>());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view to reuse; the text is bound again
        // every time.
        if (convertView == null) {
            convertView = View.inflate(context, android.R.layout.simple_list_item_1, null);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(items.get(position));
        return convertView;
    }
}
