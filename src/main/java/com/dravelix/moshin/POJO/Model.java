/*
 * A car model that is tied to its brand name.
 */
package com.dravelix.moshin.POJO;

@SuppressWarnings("unused")
public class Model extends FieldBase {

    public String ModelName;
    public String BrandName;
    public byte ModelCountGroup;
    public byte BrandCountGroup;

    /**
     * The model name is stored twice, as Name and as ModelName; toString shows ModelName.
     */
    public Model(String BrandName, String ModelName) {
        super(ModelName);
        this.ModelName = ModelName;
        this.BrandName = BrandName;


    }

    @Override
    public String toString() {
        return ModelName;
    }
}
