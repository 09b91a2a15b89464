// Stand-in for ksoap2's SoapFault: a soap:Fault answer, thrown as an IOException.
package org.ksoap2;

import java.io.IOException;

/**
 * Has no faultactor or detail fields, unlike ksoap2's SoapFault.
 */
public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
    }
}
