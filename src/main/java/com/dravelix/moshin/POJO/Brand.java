/*
 * A brand name entry that also carries a byte group count.
 */
package com.dravelix.moshin.POJO;

@SuppressWarnings("unused")
public class Brand extends FieldBase {

    public byte BrandCountGroup;

    public Brand(String Name) {
        super(Name);
    }

    public Brand() {
    }

    /**
     * Two brands are equal when their Name values match.
     */
    @Override
    public boolean equals(Object o) {
        String otherName = ((Brand) o).Name;
        return Name.equals(otherName);
    }
}
