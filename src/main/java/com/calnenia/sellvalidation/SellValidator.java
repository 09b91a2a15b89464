package com.calnenia.sellvalidation;

/**
 * Makes a sale validation code and delivers it to the customer.
 */
public interface SellValidator {
    String createCode();

    /**
     * Returns "false" or "exception" on failure, anything else when the code was sent.
     */
    String sendCode(String phone, String code, long idCash, long idCustomer, long idLoan);
}
