/*
 * Holds the MSISDN received from the server in one lazily created shared instance.
 */
package ru.fensazo.android.api.object;

public class GetPhoneResponse extends FensazoResponse {

    public static GetPhoneResponse instance;

    public String msisdn;

    public static GetPhoneResponse getInstance() {
        if (instance == null) {
            instance = new GetPhoneResponse();
        }
        return instance;
    }

    /**
     * Copies only msisdn into the shared instance; its code and message stay as they were.
     */
    public static void save(GetPhoneResponse gpr) {
        getInstance().msisdn = gpr.msisdn;
    }

    public String getPhone(){
        return msisdn;
    }

}
