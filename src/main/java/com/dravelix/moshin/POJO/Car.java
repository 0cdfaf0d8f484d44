/*
 * Holds one car listing as public fields and turns it into request parameters and display text.
 * getMap and getMapAdmin flatten the editable fields into string pairs to send; the Str getters,
 * toString and toFullString build text for the screen and skip any field equal to the localized
 * "all" wildcard. The wildcard constructor makes a filter-style car whose name fields all start as
 * that wildcard.
 */
package com.dravelix.moshin.POJO;

import android.content.Context;
import android.text.format.DateUtils;

import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.Const;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"unchecked"})
public class Car implements Serializable, Cloneable {

    public boolean HasPhoto;
    public int FirstPhotoId;
    public int CarId = 0;
    public int UsrId = 0;
    public String BrandName;
    public String ModelName;
    public String YearName;
    public String TransmissionName;
    public String FuelName;
    public String VolumeName;
    public int Price;
    public String ColorName;
    public String ColorInteriorName;
    public String BodyName;
    public String DoorName;
    public String SeatName;
    public String LocationName;
    public String MileageName;
    public Boolean HasAccident;
    public Date CreationTime;
    public Date LastUpdateTime;
    public int PhotoId;
    public ArrayList<ImageItem> Photos;
    public boolean IsModerate;
    public String PriceString;
    public byte SourceId;
    public int ViewerCount;
    public String Description;
    public String Phone1;
    public String Phone2;
    public boolean IsSold;
    public boolean IsDeletable;
    public boolean IsDeleted;
    public boolean IsTop;
    public byte UsrColor;

    // Puts the same wildcard in each name field, so toString and toFullString skip them all until
    // they are set; CreationTime becomes now, while Phone1, LastUpdateTime and Photos stay null.
    public Car(String stringWildCard) {
        BrandName = stringWildCard;
        ModelName = stringWildCard;
        YearName = stringWildCard;
        TransmissionName = stringWildCard;
        FuelName = stringWildCard;
        VolumeName = stringWildCard;
        ColorName = stringWildCard;
        ColorInteriorName = stringWildCard;
        BodyName = stringWildCard;
        DoorName = stringWildCard;
        SeatName = stringWildCard;
        LocationName = stringWildCard;
        MileageName = stringWildCard;
        HasAccident = false;
        CreationTime = new Date();
        HasPhoto = false;
        Price = 0;
        PhotoId = 0;
        IsModerate = false;
        PriceString="";
        ViewerCount=0;
        Description="";
        Phone2="";
        IsTop=false;
        UsrColor=0;
    }

    public Map<String, String> getMap(boolean isAdmin) {

        Map<String, String> map = new HashMap<>();
        // CarId is sent only when positive, so a new listing with CarId 0 is sent without it.
        if (CarId > 0) {
            map.put("CarId", String.valueOf(CarId));
        }
        // String.valueOf turns a null field into the text "null", so unset names are sent that
        // way.
        map.put("BrandName", String.valueOf(BrandName));
        map.put("ModelName", String.valueOf(ModelName));
        map.put("YearName", String.valueOf(YearName));
        map.put("TransmissionName", String.valueOf(TransmissionName));
        map.put("FuelName", String.valueOf(FuelName));
        map.put("VolumeName", String.valueOf(VolumeName));
        map.put("Price", String.valueOf(Price));
        map.put("ColorName", String.valueOf(ColorName));
        map.put("ColorInteriorName", String.valueOf(ColorInteriorName));
        map.put("BodyName", String.valueOf(BodyName));
        map.put("SeatName", String.valueOf(SeatName));
        map.put("LocationName", String.valueOf(LocationName));
        map.put("MileageName", String.valueOf(MileageName));
        map.put("DoorName", String.valueOf(DoorName));
        map.put("Description", String.valueOf(Description));
        map.put("Phone1", String.valueOf(Phone1));
        map.put("Phone2", String.valueOf(Phone2));
        map.put("HasAccident", String.valueOf(HasAccident));

        // IsSold is added only for admins; getMapAdmin then adds IsModerate on top.
        if (isAdmin) {
            map.put("IsSold", String.valueOf(IsSold));
        }
        return map;
    }

    public Map<String, String> getMapAdmin() {
        Map<String, String> map = getMap(true);
        map.put("IsModerate", String.valueOf(IsModerate));
        return map;
    }

    // Returns true only when s is non-empty and is not Const.ALL. A null s throws.
    private boolean hasValue(String s) {
        return !(s.equals(Const.ALL)) && !s.isEmpty();
    }

    // A null HasAccident throws on unboxing, and the catch turns that into the unknown text.
    public String getAccidentStr(Context ctx) {

        String result = "";
        try {
            result = HasAccident ? ctx.getString(R.string.yes_txt) : ctx.getString(R.string.no_txt);
        } catch (Exception ex) {
            result = ctx.getString(R.string.unknown_txt);
        }
        return result;
    }

    // Trims the number and maps null to an empty string.
    public String getPhone1Str() {

        String result = "";
        try {
            result = Phone1 == null ? "" : Phone1.trim();
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    // Same trimming and null handling as getPhone1Str.
    public String getPhone2Str() {

        String result = "";
        try {
            result = Phone2 == null ? "" : Phone2.trim();
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    // Returns PriceString as stored, with no trimming and no null mapping.
    public String getPriceStr() {
        String result = "";
        try {
            result = PriceString;
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    public String getDescStr() {
        String result = "";
        try {
            result = Description == null ? "" : Description.trim();
        } catch (Exception ex) {
            result = "";
        }
        return result;
    }

    // Gives relative text counted from now; a null LastUpdateTime is caught and yields an empty
    // string.
    public String getLastUpdateTimeStr() {
        String result = "";
        try {
            result = DateUtils.getRelativeTimeSpanString(LastUpdateTime.getTime()).toString();
        } catch (Exception ex) {
            result = "";
        }

        return result;
    }

    // True when the last update was less than 86,400,000 ms (24 × 60 × 60 × 1000) ago. A time in
    // the future gives a negative difference and so counts as new. A null LastUpdateTime throws
    // here, because nothing catches it.
    public boolean isNew() {
        Date today = new Date();

        long diff = today.getTime() - LastUpdateTime.getTime();

        return (diff < (24 * 60 * 60 * 1000));
    }

    // %,d groups the digits with the default locale's separator, e.g. 1234567 becomes 1,234,567
    // under an English locale.
    public String getViewerCountStr() {
        String result = "";
        try {
            result = String.format("%,d", ViewerCount);
        } catch (Exception ex) {
            result = "";
        }

        return result;
    }

    // Brand and model appear only together, and only when ModelName is not the wildcard. For
    // example, Toyota, Camry and 2010 with a wildcard transmission give "Toyota Camry (2010 <year
    // title>) " with a trailing space. These three fields are not null-checked, so a null
    // ModelName, YearName or TransmissionName throws.
    public String toString(Context ctx) {

        String delimiter = " ";
        String str = "";
        if (!ModelName.equals(ctx.getString(R.string.all_txt)))
            str += BrandName + delimiter + ModelName + delimiter;


        if (!YearName.equals(ctx.getString(R.string.all_txt)))
            str += "(" + YearName + " " + ctx.getString(R.string.year_title) + ") ";

        if (!TransmissionName.equals(ctx.getString(R.string.all_txt)))
            str += TransmissionName;

        return str;
    }


    // Starts from toString and appends each non-null, non-wildcard field in a fixed order, with
    // line breaks after fuel, colour, seats and location; the accident note is added only when
    // HasAccident is true.
    public String toFullString(Context ctx) {


        String str = toString(ctx);


        if (FuelName != null)
            if (!FuelName.equals(ctx.getString(R.string.all_txt))) {
                str += ", " + FuelName + "\r\n";
            }

        if (MileageName != null)
            if (!MileageName.equals(ctx.getString(R.string.all_txt))) {
                str += MileageName + " ";
            }

        if (BodyName != null)
            if (!BodyName.equals(ctx.getString(R.string.all_txt))) {
                str += BodyName + " ";
            }

        if (VolumeName != null)
            if (!VolumeName.equals(ctx.getString(R.string.all_txt))) {
                str += VolumeName + ctx.getString(R.string.volume_short_title);
            }

        if (ColorName != null)
            if (!ColorName.equals(ctx.getString(R.string.all_txt))) {
                str += " (" + ColorName + ")\r\n";
            }

        if (ColorInteriorName != null)
            if (!ColorInteriorName.equals(ctx.getString(R.string.all_txt))) {
                str += ColorInteriorName + " " + ctx.getString(R.string.body_title) + ", ";
            }

        if (DoorName != null)
            if (!DoorName.equals(ctx.getString(R.string.all_txt))) {
                str += DoorName + " " + ctx.getString(R.string.door_title) + ",  ";
            }

        if (SeatName != null)
            if (!SeatName.equals(ctx.getString(R.string.all_txt))) {
                str += SeatName + " " + ctx.getString(R.string.seat_title) + " \r\n";
            }

        if (LocationName != null)
            if (!LocationName.equals(ctx.getString(R.string.all_txt))) {
                str += LocationName + "\r\n";
            }

        if (HasAccident != null)
            str += HasAccident ? " " + ctx.getString(R.string.has_accident_title) : "";

        return str;
    }

    // Object.clone copies fields shallowly, so the copy shares the Photos list and the Date
    // objects with the original; the InternalError branch cannot be reached because Car implements
    // Cloneable.
    @Override
    public Car clone() {
        try {
            return (Car) super.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new InternalError();
        }
    }

}
