/*
 * Holds one car search filter and turns it into request parameters and a short text summary. The
 * constructor sets every text filter to the localized "all" string and sets a default sort order
 * and search mode. getMap sends all text filters, the photo-only flag and the sort settings as
 * strings. toString(Context) builds a one-line summary from a few of the filters. Serializable
 * lets a whole Query be written with Java serialization.
 */
package com.dravelix.moshin.POJO;

import android.content.Context;

import com.dravelix.moshin.R;
import com.dravelix.moshin.sharedmodel.Const;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Query implements Serializable
{
    public String BrandName, ModelName, YearEndName, YearBegName, TransmissionName, FuelName, ColorName,
            ColorInteriorName, BodyName, DoorName, SeatName, LocationName, MileageBegName, MileageEndName,
            ActiveName, AccidentName, VolumeName, OrderBy,OrderDirection;

    /**
     * These flags default to false; IsMy, IsAccident and searchMode are not put into getMap.
     */
    public boolean IsPhotoOnly, IsMy, IsAccident;

    public int searchMode;

    public Query(Context ctx)
    {
        String all_txt = ctx.getString(R.string.all_txt);
        BrandName = all_txt;
        ModelName = all_txt;
        YearEndName = all_txt;
        YearBegName =  all_txt;
        TransmissionName = all_txt;
        FuelName = all_txt;
        ColorName = all_txt;
        ColorInteriorName = all_txt;
        BodyName = all_txt;
        DoorName = all_txt;
        SeatName = all_txt;
        LocationName = all_txt;
        MileageBegName = all_txt;
        MileageEndName = all_txt;
        ActiveName = all_txt;
        AccidentName = all_txt;
        VolumeName = all_txt;
        // New queries sort by Const.DATE_SORT in Const.DESC direction until a caller changes them.
        OrderBy = Const.DATE_SORT;
        OrderDirection = Const.DESC;
        searchMode = Const.SHOW_ALL;
    }

    public Map<String, String> getMap()
    {
        // String.valueOf turns a null field into the text "null", so every key is present even
        // when a field was cleared.
        Map<String, String> params = new HashMap<String, String>();
        params.put("BrandName", String.valueOf(BrandName));
        params.put("ModelName", String.valueOf(ModelName));
        params.put("YearBegName", String.valueOf(YearBegName));
        params.put("YearEndName", String.valueOf(YearEndName));
        params.put("TransmissionName", String.valueOf(TransmissionName));
        params.put("FuelName", String.valueOf(FuelName));
        params.put("ColorName", String.valueOf(ColorName));
        params.put("ColorInteriorName", String.valueOf(ColorInteriorName));
        params.put("BodyName", String.valueOf(BodyName));
        params.put("DoorName", String.valueOf(DoorName));
        params.put("SeatName", String.valueOf(SeatName));
        params.put("LocationName", String.valueOf(LocationName));
        params.put("MileageBegName", String.valueOf(MileageBegName));
        params.put("MileageEndName", String.valueOf(MileageEndName));
        params.put("ActiveName", String.valueOf(ActiveName));
        params.put("AccidentName", String.valueOf(AccidentName));
        params.put("VolumeName", String.valueOf(VolumeName));
        params.put("IsPhotoOnly", String.valueOf(IsPhotoOnly));
        params.put("OrderBy", String.valueOf(OrderBy));
        params.put("OrderDirection", String.valueOf(OrderDirection));
        return params;
    }

    /**
     * A filter counts as unset only when it equals Const.ALL, not R.string.all_txt. Only
     * brand, model, years and transmission appear in the summary.
     */
    public String toString(Context ctx)
    {
        String TextQuery = "";
        // An unset brand still adds " - " so the later check can tell whether anything else was
        // appended.
        if (!this.BrandName.equals(Const.ALL))
        {
            TextQuery = TextQuery + " - " + this.BrandName;
        }
        else
            TextQuery += " - ";

        // With brand unset and model "X5" the result is " -  X5", with two spaces, because both
        // branches add a space.
        if (!this.ModelName.equals(Const.ALL))
            TextQuery = TextQuery + " " + this.ModelName;

        // Example: brand "BMW", model "X5", start year "2010" gives " - BMW X5 <from_txt> 2010
        // <year_short_txt>".
        if (!this.YearBegName.equals(Const.ALL))
            TextQuery = TextQuery + " " + ctx.getString(R.string.from_txt) + " " + this.YearBegName + " " + ctx.getString(R.string.year_short_txt);

        if (!this.YearEndName.equals(Const.ALL))
            TextQuery = TextQuery + " " + ctx.getString(R.string.to_txt) + " " + this.YearEndName + " " + ctx.getString(R.string.year_short_txt);

        if (!this.TransmissionName.equals(Const.ALL))
            TextQuery = TextQuery + " " + this.TransmissionName;

        // Still exactly " - " only when none of brand, model, years or transmission was set.
        if (TextQuery.equals(" - "))
        {
            TextQuery = " - " + ctx.getString(R.string.all_ads_txt);
        }

        return TextQuery;
    }
}
