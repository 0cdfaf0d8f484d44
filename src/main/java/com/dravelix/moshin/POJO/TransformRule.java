/*
 * Describes a value taken from a named dictionary, with a count and a pending flag. For the
 * "Model" and "Location" dictionaries, Val joins a reference value in a parent dictionary
 * (Const.BRAND or Const.COUNTRY) and the value itself with an underscore. getRefVal, getVal and
 * getDic1Name split it back apart.
 */
package com.dravelix.moshin.POJO;

import com.dravelix.moshin.sharedmodel.Const;

import java.io.Serializable;

public class TransformRule implements Serializable {

    public String Val, DicName;
    public long Count;
    public boolean Pending;

    public TransformRule(String dicName, String val, long count, boolean pending)
    {
        this.DicName = dicName;
        this.Val = val;
        this.Count = count;
        this.Pending = pending;
    }

    public String getRefVal()
    {
        if (!isDoubledDic()) return "";

        // Example: Val "12_34" gives "12". If Val has no underscore, indexOf returns -1 and
        // substring throws.
        return Val.substring(0, Val.indexOf("_"));
    }

    public boolean isDoubledDic()
    {
        return DicName.equals("Model")||DicName.equals("Location");
    }

    public String getVal()
    {
        if (!isDoubledDic()) return Val;
        else
            return Val.substring(Val.indexOf("_")+1);
    }

    public String getDic1Name() {
        String dic1Name = "";
        if (isDoubledDic())
        {
            switch (DicName)
            {
                case "Model":
                    dic1Name = Const.BRAND;
                    break;
                case "Location":
                    dic1Name = Const.COUNTRY;
                    break;
                default:
                    break;
            }
        }

        return dic1Name;
    }

    public String getDic2Name() {
        return DicName;
    }
}
