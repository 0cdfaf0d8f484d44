/*
 * Base for named lookup values; toString returns Name itself, which may be null.
 */
package com.dravelix.moshin.POJO;

public class FieldBase {

    public String Name;
    public boolean IsDeleted;

    @Override
    public String toString() {
        return Name;
    }

    public FieldBase(String Name) {
        this.Name = Name;
    }

    public FieldBase() {
    }
}
