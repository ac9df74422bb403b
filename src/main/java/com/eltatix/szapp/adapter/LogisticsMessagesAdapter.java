/*
 * Lists tracking messages in a RecyclerView. Each row is inflated from logistics_messages_item,
 * its two text views are found once in ViewHolder, and onBindViewHolder fills them from the
 * message at that position. The list is kept by reference and read on each bind and count.
 */
package com.eltatix.szapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltatix.szapp.R;
import com.eltatix.szapp.model.LogisticsMessageModel;

import java.util.List;

/**
 * The tracking steps of a parcel, one row each: what happened and when.
 */
public class LogisticsMessagesAdapter extends RecyclerView.Adapter<LogisticsMessagesAdapter.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<LogisticsMessageModel> messages;

    public LogisticsMessagesAdapter(Context context, List<LogisticsMessageModel> messages) {
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row layout params from the RecyclerView
        // without adding the row to it; the RecyclerView attaches the row itself.
        return new ViewHolder(inflater.inflate(R.layout.logistics_messages_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LogisticsMessageModel message = messages.get(position);
        holder.content.setText(message.getContent());
        holder.time.setText(message.getTime());
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Caches the two text views, so binding a recycled row does no findViewById lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView time;

        ViewHolder(View itemView) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.logistics_message_content);
            time = (TextView) itemView.findViewById(R.id.logistics_message_time);
        }
    }
}
