// Stand-in for ksoap2's SoapEnvelope: only the SOAP version constant the callers pass.
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER11 = 110;

    /**
     * The version is dropped, while ksoap2 keeps it in its public version field.
     */
    public SoapEnvelope(int version) {
    }
}
