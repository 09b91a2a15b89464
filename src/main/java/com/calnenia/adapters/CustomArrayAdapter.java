package com.calnenia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnenia.services.Log;

import java.util.List;

/**
 * A subclass of ArrayAdapter to change the font size.
 * 
 * @see CustomSimpleCursorAdapter
 * 
 * @param <T>
 *            The type of the items contained in the array.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {
    /**
     * Constructor. This assumes the simple_spinner_item layout contains a text view.
     * 
     * @param context
     * @param objects
     */
    public CustomArrayAdapter(Context context, T[] objects) {
        // The layout must contain a TextView with id text1, or the cast in getDropDownView fails.
        super(context, android.R.layout.simple_spinner_item, objects);
    }

    /**
     * Constructor. This assumes the simple_spinner_item layout contains a text view.
     * 
     * @param context
     * @param objects
     */
    public CustomArrayAdapter(Context context, List<T> objects) {
        super(context, android.R.layout.simple_spinner_item, objects);
        // Logs the whole list through its toString on every construction.
        Log.i("customArrayAdapter", "" + objects);
    }

    /**
     * Shows the drop down items in black with a 22dip font size.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down row is built with getView, so it reuses the simple_spinner_item layout
        // rather than a separate drop-down layout, then restyles text1 to black at 22dip.
        View view = super.getView(position, convertView, parent);
        TextView text = view.findViewById(android.R.id.text1);
        text.setTextColor(Color.BLACK);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
        return view;
    }
}
