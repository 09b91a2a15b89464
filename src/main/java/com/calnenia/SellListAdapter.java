/*
 * Renders ReportLoan items as expandable rows: a summary title that is always shown and a block of
 * detail fields shown only for selected items. getView reuses recycled rows through a ViewHolder
 * kept in the view tag, then mapGuiElements copies the holder's views into the adapter's fields.
 * getElementTitle and setDataOnGui write through those fields and the current reportLoan, so they
 * rely on mapGuiElements and the item lookup having run first for the same row. showData then sets
 * the detail views' visibility from the item's selected flag.
 */
package com.calnenia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calnenia.model.temporal.ReportLoan;
import com.calnenia.tools.FormatAndParse;
import com.calnenia.tools.Misc;

import java.util.List;

class SellListAdapter extends ArrayAdapter<ReportLoan> {
    private Context context;
    private LayoutInflater layoutInflater;

    /**
     * These point at the views of the row most recently bound; each getView call overwrites them.
     */
    private TextView tvTitle;
    private TextView tvSellCode;
    private TextView tvDate;
    private TextView tvValue;
    private TextView tvFees;
    private TextView tvRate;
    private TextView tvLastPayment;
    private TextView tvStatus;
    private TextView tvDays;
    private View viewSeparator;

    /**
     * Item of the row currently being bound, set at the start of getView.
     */
    private ReportLoan reportLoan;

    public SellListAdapter(Context context, int resource, int textViewResourceId, List<ReportLoan> objects) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        reportLoan = getItem(position);
        ViewHolder viewHolder;

        if (view == null) {
            // Inflated once per new row; recycled rows skip this and reuse the holder stored in
            // the tag.
            view = layoutInflater.inflate(R.layout.sell_history_activity_detail, null);
            viewHolder = new ViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Must run before the text setters below, which write into the fields it fills.
        mapGuiElements(viewHolder);

        tvTitle.setText(getElementTitle());
        setDataOnGui();

        // Selected items show their details; others collapse to the title line.
        if (reportLoan.getSelected()) {
            showData(true, viewHolder);
        } else {
            showData(false, viewHolder);
        }

        return view;
    }

    public void mapGuiElements(ViewHolder viewHolder) {
        tvTitle = viewHolder.getTvTitle();
        tvSellCode = viewHolder.getTvSellCode();
        viewSeparator = viewHolder.getVLine();
        tvDate = viewHolder.getTvDate();
        tvValue = viewHolder.getTvValue();
        tvFees = viewHolder.getTvFees();
        tvRate = viewHolder.getTvRate();
        tvLastPayment = viewHolder.getTvLastPayment();
        tvStatus = viewHolder.getTvStatus();
        tvDays = viewHolder.getTvDays();
    }

    public String getElementTitle() {
        String loanDate = getDate(reportLoan.getLoanDate());
        String amount = context.getString(R.string.currency_sign) + FormatAndParse.FormatCurrency(reportLoan.getAmount(), 0);
        // Per-payment value is amount divided by payment count, e.g. 1000 over 4 payments gives
        // 250; unlike the amount it is printed without currency formatting.
        String value = context.getString(R.string.currency_sign) + String.valueOf(reportLoan.getAmount() / reportLoan.getNumberOfPayments());
        String noOfPayments = String.valueOf(reportLoan.getNumberOfPayments());
        // Reads as amount / per-payment value / payment count, two spaces, then the date part of
        // the loan date.
        return amount + " / " + value + " / " + noOfPayments + "  " + loanDate;
    }

    private void setDataOnGui() {
        int payFreq = reportLoan.getPayFreq();
        String paymentFreq = getPaymentFrequency(payFreq);
        // Rate label depends on frequency: 4 gives the weekly-by-fee text, any other value the
        // interest-rate text.
        String rate = getRate(payFreq);

        tvRate.setText(paymentFreq + " : " + rate);
        tvSellCode.setText(context.getString(R.string.sale_id) + " : " + String.valueOf(reportLoan.getId()));
        tvDate.setText(context.getString(R.string.sale_date) + " : " + reportLoan.getLoanDate());
        tvValue.setText(context.getString(R.string.value) + " : " + String.valueOf(reportLoan.getAmount()));
        tvFees.setText(context.getString(R.string.fees) + " : " + String.valueOf(reportLoan.getNumberOfPayments()));
        tvLastPayment.setText(context.getString(R.string.sale_last_payment) + " : " + Misc.getShortDate(reportLoan.getLastPayment()));
        tvStatus.setText(context.getString(R.string.sale_status) + " : " + reportLoan.getStatusLoan());
        tvDays.setText(context.getString(R.string.sale_days_to_pay) + " : " + reportLoan.getDays());
    }

    private void showData(boolean visible, ViewHolder viewHolder) {
        // GONE rather than INVISIBLE, so a collapsed row takes only the title's height.
        int visibility = visible ? View.VISIBLE : View.GONE;

        View vLine = viewHolder.getVLine();
        TextView tvSellCode = viewHolder.getTvSellCode();
        TextView tvDate = viewHolder.getTvDate();
        TextView tvValue = viewHolder.getTvValue();
        TextView tvFees = viewHolder.getTvFees();
        TextView tvRate = viewHolder.getTvRate();
        TextView tvLastPayment = viewHolder.getTvLastPayment();
        TextView tvStatus = viewHolder.getTvStatus();
        TextView tvDays = viewHolder.getTvDays();

        vLine.setVisibility(visibility);
        tvSellCode.setVisibility(visibility);
        tvDate.setVisibility(visibility);
        tvValue.setVisibility(visibility);
        tvFees.setVisibility(visibility);
        tvRate.setVisibility(visibility);
        tvLastPayment.setVisibility(visibility);
        tvStatus.setVisibility(visibility);
        tvDays.setVisibility(visibility);
    }

    private String getDate(String loanDate) {
        // Returns the text before the first space, e.g. "D T" gives "D"; with no space indexOf
        // returns -1 and substring throws.
        return loanDate.substring(0, loanDate.indexOf(" "));
    }

    private String getRate(int payFreq) {
        String rate;
        if (payFreq == 4) {
            rate = context.getString(R.string.payment_frequency_weekly_by_fee);
        } else {
            rate = context.getString(R.string.interest_rate);
        }
        return rate;
    }

    private String getPaymentFrequency(int payFreq) {
        String paymentFrequency;
        // Codes 0 to 4 map to daily, weekly by interest, biweekly, monthly and weekly by fee; any
        // other code shows a data-error label.
        switch (payFreq) {
            case 0:
                paymentFrequency = context.getString(R.string.payment_frequency_daily);
                break;
            case 1:
                paymentFrequency = context.getString(R.string.payment_frequency_weekly_by_interest);
                break;
            case 2:
                paymentFrequency = context.getString(R.string.payment_frequency_biweekly);
                break;
            case 3:
                paymentFrequency = context.getString(R.string.payment_frequency_monthly);
                break;
            case 4:
                paymentFrequency = context.getString(R.string.payment_frequency_weekly_by_fee);
                break;
            default:
                paymentFrequency = context.getString(R.string.data_error_exclamation);
                break;
        }
        return paymentFrequency;
    }
}
