/*
 * Finds the sender, details, body and icon views of one message row once, so a recycled row can be
 * rebound without repeating findViewById.
 */
package com.calnenia.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnenia.R;

public class MessagesViewHolder {
    TextView sender;
    TextView details;
    TextView messageBody;
    ImageView messageIcon;

    public MessagesViewHolder(View itemView) {
        sender = itemView.findViewById(R.id.messageSenderTV);
        details = itemView.findViewById(R.id.messageDetailsTV);
        messageBody = itemView.findViewById(R.id.messageBodyTV);
        messageIcon = itemView.findViewById(R.id.messageIconIV);
    }
}
