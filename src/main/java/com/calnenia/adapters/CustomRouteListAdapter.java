package com.calnenia.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.calnenia.R;
import com.calnenia.model.Sell;
import com.calnenia.model.dtRoute_Daily;
import com.calnenia.persistence.DaoOpenHelper;
import com.calnenia.services.Log;
import com.calnenia.tools.FormatAndParse;

import java.util.List;

/**
 * Adapter to show the custom data for each route record in the customerRouteActiviy.
 */
public class CustomRouteListAdapter extends ArrayAdapter<dtRoute_Daily> {
    // Maximum name length to be shown in the customerRoute Activity
    private final int MAX_LENGTH = 18;

    // The inflater for the row layout
    private LayoutInflater mInflater;
    /**
     * Unused.
     */
    private String Letter = "";

    // A reference to the Database Access Object
    private DaoOpenHelper dao;

    // A reference to the row data
    private dtRoute_Daily rowData;
    private Context context;

    /**
     * Constructor
     * 
     * @param context
     * @param resource
     * @param textViewResourceId
     * @param data
     */
    public CustomRouteListAdapter(Context context, int resource, int textViewResourceId,
            List<dtRoute_Daily> data, dtRoute_Daily rowData) {
        super(context, resource, textViewResourceId, data);
        this.context = context;
        this.rowData = rowData;
        // A new DaoOpenHelper per adapter; showStatusImage queries it for every row shown with a
        // balance and an id of 0.
        this.dao = new DaoOpenHelper(context);

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates the view for each route item in the route list.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Set the row data
        rowData = getItem(position);

        // Rows are recycled; each row's ViewHolder is created once and stored as the tag, so every
        // show method must set both the visible and the hidden state, never only one.
        View row = convertView;
        if (row == null) {
            // Inflated with a null parent, so the layout parameters from the root of route_list
            // are not applied.
            row = mInflater.inflate(R.layout.route_list, null);
            row.setTag(new ViewHolder(row));
        }
        ViewHolder holder = (ViewHolder) row.getTag();

        // getNickName and setPaymentDataGui read the rowData field instead of a parameter, so they
        // must run after rowData is assigned above.
        setNicknameGui(holder, getNickName());
        setPaymentValueGui(holder, rowData);
        setPaymentDataGui(holder);
        showCheckedAndSyncImage(holder, rowData);
        showStatusImage(holder, rowData);
        showKeyImage(holder, rowData);
        showCameraImage(holder, rowData);
        showItemBackground(rowData, row);
        showCustomerRating(holder, rowData);

        return (row);
    }

    /**
     * Sets the customer nickname style and value.
     * 
     * @param holder
     * @param coloredName
     */
    private void setNicknameGui(ViewHolder holder, Spannable coloredName) {
        TextView label = holder.getlName();
        label.setText(coloredName);
    }

    /**
     * Sets the payment value gui.
     * 
     * @param holder
     * @param adItem
     */
    private void setPaymentValueGui(ViewHolder holder, dtRoute_Daily adItem) {
        double paymentValue = adItem.get_TAmount_paid();
        int paymentCount = adItem.get_Payment_number();

        TextView lvalPayment = holder.getlvalPayment();
        // The paid label shows when either the paid value or the payment count is positive, so a
        // counted payment of zero still shows as zero.
        if (paymentValue > 0 || paymentCount > 0) {
            lvalPayment.setVisibility(View.VISIBLE);
            lvalPayment.setText(" " + context.getString(R.string.currency_sign)
                    + FormatAndParse.FormatCurrency(paymentValue, 0));
        } else {
            lvalPayment.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the due date data.
     * 
     * @param holder
     */
    private void setPaymentDataGui(ViewHolder holder) {
        // Pending balance | cuota
        double totalPending = Sell.getDueValue(rowData.get_FinalValue(), rowData.get_Amount_paid(),
                rowData.get_TAmount_paid());
        // The three figures read balance / quote / quotes; the pending quote count is formatted as
        // a currency value.
        double quote = Sell.getQuoteValue(rowData.get_FinalValue(),
                rowData.get_NumberPayments());
        // Number of pending quotes
        double quotes = Sell.pendingQuotes(totalPending, quote);
        holder.getlAmount().setText(
                context.getString(R.string.currency_sign)
                        + FormatAndParse.FormatCurrency(totalPending) + " / "
                        + context.getString(R.string.currency_sign)
                        + FormatAndParse.FormatCurrency(quote) + " / "
                        + FormatAndParse.FormatCurrency(quotes));
    }

    /**
     * Gets the customers nick name.
     * 
     * @return A name that represents the customer identification.
     */
    private Spannable getNickName() {
        // The name is frequency letter + customer id + "-" + trimmed nickname, cut to 18
        // characters before the day is appended, so the day suffix is never truncated. A null
        // nickname throws here.
        String sName = getPaymentFrequency(rowData.getPayFrequency()) +
                String.valueOf(rowData.get_id_Customer()) + "-" + rowData.get_NickName().trim();
        int iLimit = sName.length() <= MAX_LENGTH ? sName.length() : MAX_LENGTH;
        sName = sName.substring(0, iLimit) +
                getPaymentDay(rowData.getPayFrequency(), rowData.getWeekDay_Collect());

        // The yellow span covers index 0, assumed to be the frequency letter; for an unknown
        // frequency the letter is empty and the span colours the first digit of the id instead.
        Spannable coloredName = new SpannableString(sName);

        // Assign a color to the letter that represents the payment frequency
        coloredName.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return coloredName;
    }

    /**
     * Shows the option that represents the customer checked / sync state.
     * 
     * @param holder
     * @param rowData
     */
    private void showCheckedAndSyncImage(ViewHolder holder, dtRoute_Daily rowData) {
        ImageView ivChecked = holder.getimgChecked();
        ivChecked
                .setImageResource((rowData.get_Checked().toString().equals("Y")) ? R.drawable.ic_ok_selected
                        : R.drawable.ic_ok_unselected);
        ImageView ivSincronized = holder.getimgSincronized();
        // get_Checked and get_Synchronized are read through toString, so either being null throws.
        boolean hasSync = rowData.get_Synchronized().toString().equals("Y");
        ivSincronized
                .setImageResource((hasSync) ? R.drawable.ic_go_selected : R.drawable.ic_go_unselected);
        ImageView ivPending = holder.getImgPending();

        boolean hasPending = false;
        // The pending icon is set only when an alarm exists; the visibility block below hides it
        // otherwise, so a recycled row keeps no stale icon.
        if (rowData.getAlarm() != null && !rowData.getAlarm().equals("")) {
            hasPending = true;
            Log.i("CustomRouteListAdapter", "Alarm: " + rowData.getAlarm() + " idCustomer "
                    + rowData.get_id_Customer());
            ivPending.setImageResource(R.drawable.ic_pending);
        }

        // Precedence is synced, then pending alarm, then checked state; exactly one of the three
        // icons is visible.
        if (hasSync) {
            ivChecked.setVisibility(View.GONE);
            ivPending.setVisibility(View.GONE);
            ivSincronized.setVisibility(View.VISIBLE);
        } else if (hasPending) {
            ivChecked.setVisibility(View.GONE);
            ivPending.setVisibility(View.VISIBLE);
            ivSincronized.setVisibility(View.GONE);
        } else {
            ivChecked.setVisibility(View.VISIBLE);
            ivSincronized.setVisibility(View.GONE);
            ivPending.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the current customer statues image.
     * 
     * @param holder
     * @param adItem
     */
    private void showStatusImage(ViewHolder holder, dtRoute_Daily adItem) {
        ImageView imgStatus = holder.getimgStatus();

        double dueAmount = Sell.getDueValue(adItem.get_FinalValue(), adItem.get_Amount_paid(),
                adItem.get_TAmount_paid());

        // If the customer has a pending balance
        if (dueAmount > 0) {
            // Only rows whose id is 0 get the renewal or regular icon, and a count of more than
            // one repeat means renewal. Other rows get a traffic light by days overdue: up to 5
            // green, up to 10 yellow, above that red.
            if (adItem.get_id() == 0) {
                // If the customer has repeated sales
                if (dao.countRepeats(adItem.get_id_Customer()) > 1) {
                    // Shows the renewal status
                    imgStatus.setImageResource(R.drawable.ic_renew);
                } else {
                    // Shows the regular status
                    imgStatus.setImageResource(R.drawable.ic_white);
                }
            }
            // If the customer is overdue, depending on the number of days, set a
            // traffic light
            else if (adItem.get_daysOverdue() <= 5) {
                // Green
                imgStatus.setImageResource(R.drawable.ic_green);
            } else if (adItem.get_daysOverdue() <= 10) {
                // Yellow
                imgStatus.setImageResource(R.drawable.ic_yellow);
            } else {
                // Red
                imgStatus.setImageResource(R.drawable.ic_red);
            }
        }
        // If the customer has paid the full amount
        else {
            // A balance of zero or below counts as paid.
            imgStatus.setImageResource(R.drawable.ic_paid);
        }
    }

    /**
     * Shows an indicator that the customer has changed the key location.
     * 
     * @param holder
     * @param adItem
     */
    private void showKeyImage(ViewHolder holder, dtRoute_Daily adItem) {
        ImageView imgKey = holder.getimgNewKey();

        String cNewKey = adItem.get_NewKeys_id() == null ? "" : adItem.get_NewKeys_id().trim();
        // Hidden first and shown again only when there is a trimmed, non-empty key id, which
        // resets recycled rows.
        imgKey.setVisibility(View.GONE);

        // Check if there is a new key
        if (cNewKey.length() > 0) {
            imgKey.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows an indicator that the customer has taken a new picture or has one already.
     * 
     * @param holder
     * @param adItem
     */
    private void showCameraImage(ViewHolder holder, dtRoute_Daily adItem) {
        ImageView imgCamera = holder.getImgCamera();
        // Shown when the photo count is positive or the hasPhotos flag is "Y"; either is enough.
        imgCamera.setVisibility(View.GONE);

        // Check if there is a picture
        if (adItem.getPhotos() > 0 || (adItem.hasPhotos() != null && adItem.hasPhotos().equals("Y"))) {
            imgCamera.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paints the background of the cell according to the visible attribute.
     * 
     * @param adItem
     * @param row
     */
    private void showItemBackground(dtRoute_Daily adItem, View row) {
        // Visible attribute of the customer
        String cVisible = adItem.getVisible();
        // Default color
        row.setBackgroundColor(Color.BLACK);
        // Not visible customer
        if (cVisible != null && cVisible.compareTo("N") == 0)
            row.setBackgroundColor(Color.parseColor("#2F749E"));
    }

    /**
     * Returns frequency single letter code.
     * 
     * @param paymentFrequency
     * @return
     */
    private String getPaymentFrequency(int paymentFrequency) {
        String sLetter = "";
        // Codes 1 and 4 share the weekly letter; any other code gives an empty string.
        switch (paymentFrequency) {
            case 0:
                sLetter = context.getString(R.string.payment_frequency_daily_char);
                break;
            case 1:
                sLetter = context.getString(R.string.payment_frequency_weekly_char);
                break;
            case 2:
                sLetter = context.getString(R.string.payment_frequency_biweekly_char);
                break;
            case 3:
                sLetter = context.getString(R.string.payment_frequency_monthly_char);
                break;
            case 4:
                sLetter = context.getString(R.string.payment_frequency_weekly_char);
                break;
        }
        return sLetter;
    }

    /**
     * Returns the day of the week according to the given parameter.
     * 
     * @param paymentFrequency one of the available payment frequencies.
     * @param paymentDay The day of the week indicator.
     * @return The name of the day of the week.
     */
    private String getPaymentDay(int paymentFrequency, int paymentDay) {
        String result = "";
        String[] weekDays = getContext().getResources().getStringArray(R.array.collection_weekday_title);
        // paymentDay is 1-based; for example 1 maps to weekDays[0]. Values outside the array give
        // no suffix.
        paymentDay--;
        // Only weekly (1), special week (4) and biweekly (2) frequencies show the day
        if ((paymentFrequency == 1 ||
                paymentFrequency == 4 ||
                paymentFrequency == 2) &&
                (paymentDay >= 0 && paymentDay < weekDays.length)) {
            result = "-" + weekDays[paymentDay];
        }
        return result;
    }

    /**
     * Shows the customer rating.
     * 
     * @param holder
     * @param adItem
     */
    private void showCustomerRating(ViewHolder holder, dtRoute_Daily adItem) {
        // The getter result is boxed through Float.valueOf; the rating bar takes the float.
        holder.getRatingBar().setRating(Float.valueOf(adItem.getRating()));
    }

    /**
     * Nested class with the items on custom list name_row layout used for performance issues.
     */
    private class ViewHolder {
        /**
         * Each view is looked up once on first use and cached, so it must be read only through its
         * getter.
         */
        private View mRow;

        private TextView lName = null;
        private TextView lAmount = null;
        private TextView lvalPayment = null;
        private ImageView imgStatus = null;
        private ImageView imgChecked = null;
        private ImageView imgSincronized = null;
        private ImageView imgnewKey = null;
        private ImageView imgCamera = null;
        private ImageView imgPending = null;
        @SuppressWarnings("unused")
        private TableLayout tlLetters = null;
        @SuppressWarnings("unused")
        private TextView tvLetter = null;
        private RatingBar ratingBar = null;

        public ViewHolder(View row) {
            this.mRow = row;
        }

        /**
         * Gets the label used to show the customer nick name.
         * 
         * @return lName
         */
        public TextView getlName() {
            if (lName == null)
                lName = mRow.findViewById(R.id.lName);
            return lName;
        }

        /**
         * Gets the label used to show the customer pending balance, quote value and pending quotes.
         * 
         * @return lAmount
         */
        public TextView getlAmount() {
            if (lAmount == null)
                lAmount = mRow.findViewById(R.id.lAmount);
            return lAmount;
        }

        /**
         * Gets the label used to show the paid amount.
         * 
         * @return lvalPayment
         */
        public TextView getlvalPayment() {
            if (lvalPayment == null)
                lvalPayment = mRow.findViewById(R.id.lvalPayment);
            return lvalPayment;
        }

        /**
         * Gets the status png according to pending balance and days overdue.
         * 
         * @return imgStatus
         */
        public ImageView getimgStatus() {
            if (imgStatus == null)
                imgStatus = mRow.findViewById(R.id.imgStatus);
            return imgStatus;
        }

        /**
         * Gets the checked image to sow if the customer has been visited.
         * 
         * @return imgChecked
         */
        public ImageView getimgChecked() {
            if (imgChecked == null)
                imgChecked = mRow.findViewById(R.id.imgChecked);
            return imgChecked;
        }

        /**
         * Gets a GO / checked image to sow if the customer has been synchronized.
         * 
         * @return imgSincronized
         */
        public ImageView getimgSincronized() {
            if (imgSincronized == null)
                imgSincronized = mRow.findViewById(R.id.imgSincronized);
            return imgSincronized;
        }

        /**
         * Gets the key image to indicate that the customer has a new updated key location.
         * 
         * @return imgnewKey
         */
        public ImageView getimgNewKey() {
            if (imgnewKey == null)
                imgnewKey = mRow.findViewById(R.id.imgNewKey);
            return imgnewKey;
        }

        /**
         * Gets an image to indicate that the customer has a pending alarm.
         * 
         * @return imgPending
         */
        public ImageView getImgPending() {
            if (imgPending == null)
                imgPending = mRow.findViewById(R.id.imgPending);
            return imgPending;
        }

        public RatingBar getRatingBar() {
            if (ratingBar == null)
                ratingBar = mRow.findViewById(R.id.ratingBar);
            return ratingBar;
        }

        /**
         * Gets an image that shows a camera with a flash to indicate that the customer has a photo.
         * 
         * @return imgCamera
         */
        public ImageView getImgCamera() {
            if (imgCamera == null)
                imgCamera = mRow.findViewById(R.id.imgCamera);
            return imgCamera;
        }
    }
}
