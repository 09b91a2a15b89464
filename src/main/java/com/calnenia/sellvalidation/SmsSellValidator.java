package com.calnenia.sellvalidation;

import com.calnenia.model.ModulePrivileges;
import com.calnenia.persistence.DaoSms;

import java.security.SecureRandom;

/**
 * Sends the code by SMS through the company server (DaoSms, type "PIN").
 */
public class SmsSellValidator implements SellValidator {
    private static final String ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int CODE_LENGTH = 6;
    private final SecureRandom random = new SecureRandom();

    @Override
    public String createCode() {
        StringBuilder code = new StringBuilder(CODE_LENGTH);
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return code.toString();
    }

    @Override
    public String sendCode(String phone, String code, long idCash, long idCustomer, long idLoan) {
        int country = ModulePrivileges.getInstance().getActualConfig().getDeviceCountry();
        DaoSms daoSms = DaoSms.getInstance();
        return daoSms.sendValidationCodeVendaMasServer(phone, daoSms.getMessage(country, code),
                idCustomer, idLoan, idCash);
    }
}
