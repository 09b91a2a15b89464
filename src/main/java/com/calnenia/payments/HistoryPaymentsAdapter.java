/*
 * Turns each HistoryPaymentsView in the list built by HistoryPayments into a row of the
 * adapter_payments layout, copying its five strings into five text views. The same list is handed
 * to the superclass, so the row count it reports matches the positions read here.
 */
package com.calnenia.payments;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnenia.R;

import java.util.List;

public class HistoryPaymentsAdapter extends ArrayAdapter{
	private Activity context;
	private List<HistoryPaymentsView> items;

	public HistoryPaymentsAdapter(Activity context, List<HistoryPaymentsView> items) {
		super(context, R.layout.adapter_payments, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = context.getLayoutInflater();
		// A new row is inflated on every call instead of reusing convertView, and with no parent
		// the layout's root parameters are not applied.
		View item = inflater.inflate(R.layout.adapter_payments, null);

		TextView tv_paymentdate =  item.findViewById(R.id.txtpaymentdate);
		tv_paymentdate.setText(items.get(position).getPayment_date());

		TextView tv_paymentvalue =  item.findViewById(R.id.txtpaymentvalue);
		tv_paymentvalue.setText(items.get(position).getPayment_value());

		TextView tv_quantitycuotes =  item.findViewById(R.id.txtquantitycuotes);
		tv_quantitycuotes.setText(items.get(position).getQuantity_cuotes());

		TextView tv_finalvalue =  item.findViewById(R.id.txtfinalvalue);
		tv_finalvalue.setText(items.get(position).getFinal_value());

		TextView tv_pendingcoutes =  item.findViewById(R.id.txtpendingcoutes);
		tv_pendingcoutes.setText(items.get(position).getPending_cuotes());

		return item;
	}
}
