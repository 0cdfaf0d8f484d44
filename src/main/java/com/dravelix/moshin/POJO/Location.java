/*
 * A place value with country, region, city and street parts.
 */
package com.dravelix.moshin.POJO;

public class Location extends FieldBase {

    public String Country;
    public String StateProvince;
    public String City;
    public String StreetAddress;

    /**
     * Uses the base class's no-argument constructor and then sets Name directly.
     */
    public Location(String name, String country, String stateProvince, String city, String streetAddress) {
        Name = name;
        Country = country;
        StateProvince = stateProvince;
        City = city;
        StreetAddress = streetAddress;
    }

    @Override
    public String toString() {
        return Name;
    }
}
