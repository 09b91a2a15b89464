package com.calnenia;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Plain help screen opened from the Synchronize screen.
 */
public class HelpActivity extends GenericActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(24, 24, 24, 24);
        text.setText(R.string.help_text);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
