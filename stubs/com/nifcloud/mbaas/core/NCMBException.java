// Stand-in for the NIFCLOUD mobile backend SDK (com.nifcloud.mbaas.core), which no registry serves,
// and for its cloud backend: an in-process store of installations. Only what the app calls.
package com.nifcloud.mbaas.core;

public class NCMBException extends Exception {

    public static final String DATA_NOT_FOUND = "E404001";
    public static final String DUPLICATE_VALUE = "E409001";

    private final String code;

    public NCMBException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
