/*
 * Binds each list item, cast to QuickMessage, into a message_row view showing sender, details and
 * an HTML-rendered body. Row views are recycled, and each carries a MessagesViewHolder in its tag
 * so the view lookups run once per row.
 */
package com.calnenia.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calnenia.R;
import com.calnenia.model.QuickMessage;

import java.util.List;

public class MessageListAdapter<T> extends ArrayAdapter<T> {
    Context context;
    /**
     * Holds the item bound by the most recent getView call and is overwritten on every call.
     */
    QuickMessage messageData;

    public MessageListAdapter(Context context, int textViewResourceId, List<T> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View mRow = convertView;
        if (mRow == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Passing parent with false gives the row the parent's layout parameters without
            // attaching it, since the list adds the row itself.
            mRow = inflater
                    .inflate(R.layout.message_row, parent, false);
        }
        MessagesViewHolder messageHolder = (MessagesViewHolder) mRow.getTag();
        // Null when the row was just inflated or a recycled view carries no holder in its tag.
        if (messageHolder == null) {
            messageHolder = new MessagesViewHolder(mRow);
            mRow.setTag(messageHolder);
        }

        // T is unchecked here, so any item that is not a QuickMessage fails this cast with
        // ClassCastException.
        messageData = (QuickMessage) this.getItem(position);
        messageHolder.sender.setText(messageData.getSender());
        messageHolder.details.setText(messageData.getDetails());
        // Html.fromHtml renders tags in the body, so <b>Hi</b> shows as a bold Hi.
        messageHolder.messageBody.setText(Html.fromHtml(messageData.getMessageBody()));
        return mRow;
    }
}
