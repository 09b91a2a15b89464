/*
 * Caches the text views and divider line of one list row, looking each one up only once. Each
 * getter calls findViewById on rowView on its first use, while its field is still null, and
 * returns the cached view after that. One holder serves the single rowView given to its
 * constructor.
 */
package com.calnenia;

import android.view.View;
import android.widget.TextView;

class ViewHolder
{
	private TextView tvDate;

	private TextView tvValue;

	private TextView tvFees;

	private TextView tvRate;

	private TextView tvLastPayment;

	private TextView tvStatus;

	private TextView tvDays;

	private TextView tvTitle;

	private TextView tvSellCode;

	private View vLine;

	/**
	 * Every lookup searches only inside this row. An id missing from the row's layout leaves its
	 * field null, so that getter returns null and repeats the search on every call.
	 */
	private View rowView;

	public ViewHolder(View rowView)
	{
		this.rowView = rowView;
	}

	public TextView getTvTitle()
	{
		if (tvTitle == null)
		{
			tvTitle = rowView.findViewById(R.id.tvTitle);
		}

		return tvTitle;
	}

	public TextView getTvSellCode()
	{
		if (tvSellCode == null)
		{
			tvSellCode = rowView.findViewById(R.id.tvSellCode);
		}

		return tvSellCode;
	}

	public View getVLine()
	{
		if (vLine == null)
		{
			vLine = rowView.findViewById(R.id.vLine);
		}

		return vLine;
	}

	public TextView getTvDate()
	{
		if (tvDate == null)
		{
			tvDate = rowView.findViewById(R.id.tvDate);
		}

		return tvDate;
	}

	public TextView getTvValue()
	{
		if (tvValue == null)
		{
			tvValue = rowView.findViewById(R.id.tvValue);
		}

		return tvValue;
	}

	public TextView getTvFees()
	{
		if (tvFees == null)
		{
			tvFees = rowView.findViewById(R.id.tvFees);
		}

		return tvFees;
	}

	public TextView getTvRate()
	{
		if (tvRate == null)
		{
			tvRate = rowView.findViewById(R.id.tvRate);
		}

		return tvRate;
	}

	public TextView getTvLastPayment()
	{
		if (tvLastPayment == null)
		{
			tvLastPayment = rowView.findViewById(R.id.tvLastPayment);
		}

		return tvLastPayment;
	}

	public TextView getTvStatus()
	{
		if (tvStatus == null)
		{
			tvStatus = rowView.findViewById(R.id.tvStatus);
		}

		return tvStatus;
	}

	public TextView getTvDays()
	{
		if (tvDays == null)
		{
			tvDays = rowView.findViewById(R.id.tvDays);
		}

		return tvDays;
	}
}
