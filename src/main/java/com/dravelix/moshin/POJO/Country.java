/*
 * A country choice that adds an id, a code, a full name and a currency to the short Name.
 */
package com.dravelix.moshin.POJO;

public class Country extends FieldBase {

    public byte CountryId;
    public String CountryCode;
    public String FullName;
    public String Currency;

    public Country(String Name, byte CountryId, String CountryCode, String FullName, String Currency) {
        super(Name);
        this.CountryId = CountryId;
        this.CountryCode = CountryCode;
        this.FullName = FullName;
        this.Currency = Currency;
    }

    /**
     * FullName, not Name, is what shows wherever the object is turned into text.
     */
    @Override
    public String toString() {
        return this.FullName;
    }
}
