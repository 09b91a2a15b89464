/*
 * Holds the text of one payment row. HistoryPayments fills it from the JSON keys Date_payment,
 * Amount_paid, NumPayments, Balance and Pending_NumPayments, in that order, and the adapter reads
 * it back through the getters.
 */
package com.calnenia.payments;

public class HistoryPaymentsView {
	String payment_date;
	String payment_value;
	String quantity_cuotes;
	String final_value;
	String pending_cuotes;
	
	/**
	 * Values are kept as received text, not parsed, so rows show the service's own formatting.
	 */
	public HistoryPaymentsView(String payment_date, String payment_value, String quantity_cuotes, String final_value, String pending_cuotes) {
		this.payment_date = payment_date;
		this.payment_value = payment_value;
		this.quantity_cuotes = quantity_cuotes;
		this.final_value = final_value;
		this.pending_cuotes = pending_cuotes;
	}
	public String getPayment_date() {
		return payment_date;
	}
	public String getPayment_value() {
		return payment_value;
	}
	public String getQuantity_cuotes() {
		return quantity_cuotes;
	}
	public String getFinal_value() {
		return final_value;
	}
	public String getPending_cuotes() {
		return pending_cuotes;
	}

	
}
