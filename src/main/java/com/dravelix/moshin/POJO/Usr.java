/*
 * Holds a user's phone identifiers and two flags, and builds request parameters from them.
 */
package com.dravelix.moshin.POJO;

import java.util.HashMap;
import java.util.Map;

public class Usr {

    public boolean IsAdmin = false;
    public boolean UserExists = false;

    public String Msisdn, Imei, Imsi;

    /**
     * Arguments come in the order msisdn, imsi, imei, which differs from the order the fields are
     * declared in.
     */
    public Usr(String msisdn, String imsi, String imei)
    {
        Msisdn = msisdn;
        Imei = imei;
        Imsi = imsi;
    }

    public Map<String, String> getMap()
    {
        Map<String, String> params = new HashMap<String, String>();
        // Identifiers that are null are left out of the map, while CountryId is always sent as
        // "0".
        if (Msisdn != null)
            params.put("Msisdn", Msisdn);
        if (Imsi != null)
            params.put("Imsi", Imsi);
        if (Imei != null)
            params.put("Imei", Imei);

        params.put("CountryId","0");
        return params;
    }
}
