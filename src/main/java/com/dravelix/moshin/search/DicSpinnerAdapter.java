/*
 * Adapts a list of dictionary entries to a Spinner whose closed view shows a label and the
 * selected value. getView derives the label string from the spinner's resource id name, or from
 * its tag when no string matches, and shows position 0 as the grey all_txt value. getDropDownView
 * lists entries in the accent color, except Brand and Model entries, which are black unless their
 * group count is 2.
 */
package com.dravelix.moshin.search;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravelix.moshin.POJO.Brand;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.R;

import java.util.List;

public class DicSpinnerAdapter extends ArrayAdapter {
    /**
     * The same list passed to the constructor, returned as is by getList.
     */
    private List<?> list;
    private final Context context;

    public DicSpinnerAdapter(Context context, int resource, List<?> list) {
        super(context, resource, list);
        this.context = context;
        this.list = list;
    }

    public List<?> getList() {
        return this.list;
    }

    @Override
    public View getView(int position,  @Nullable View convertView,  @NonNull ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View row = convertView;

        if (row == null) {
            row = mInflater.inflate(R.layout.spinner_item, parent,false);
        }

        // getView expects its parent to be a Spinner; the cast fails for any other view group.
        Spinner spinner = (Spinner) parent;
        Resources r = spinner.getResources();
        String resName = r.getResourceName(spinner.getId());
        // Example: "com.dravelix.moshin:id/brandSpinner" becomes "brand_txt". An id not ending in
        // "Spinner" is left unchanged, so no string is found.
        String propName = resName.replaceFirst(".+/(.+)Spinner", "$1_txt");
        String propVal = "";
        // getIdentifier returns 0 for an unknown name, so getString throws and the catch builds
        // the name from the lowercased tag instead, e.g. tag Fuel gives fuel_txt; this path needs
        // a tag on the spinner.
        try {
            propVal = r.getString(r.getIdentifier(propName, "string", this.context.getPackageName()));
        } catch (Exception e) {
            propVal = r.getString(r.getIdentifier(spinner.getTag().toString().toLowerCase() + "_txt", "string", this.context.getPackageName()));
        }

        LinearLayout linearLayout = (LinearLayout) row;
        TextView txt_name = linearLayout.findViewById(R.id.spinner_name_text);
        TextView txt_val = linearLayout.findViewById(R.id.spinner_val_text);

        final Object item = spinner.getItemAtPosition(position);

        if (txt_name != null)
            if (txt_name.getText() != propVal)
                txt_name.setText(propVal);

        if (txt_val != null) {
            // Position 0 always shows the all_txt label in grey regardless of its item; other
            // positions show the item's text in the accent color.
            if (position == 0) {
                txt_val.setText(R.string.all_txt);
                txt_val.setTextColor(getContext().getResources().getColor(R.color.colorGrey));
            } else {
                txt_val.setText(item.toString());
                txt_val.setTextColor(getContext().getResources().getColor(R.color.colorAccentDark));
            }
        }

        return row;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView,  @NonNull ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater)
                context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View row = convertView;

        if (row == null) {
            row = mInflater.inflate(R.layout.spinner_dropdown, parent, false);
        }

        LinearLayout linearLayout = (LinearLayout) row;
        TextView txt_val = linearLayout.findViewById(R.id.spinner_dropdown_text);
        int colorTxtNormal = getContext().getResources().getColor(R.color.colorBlack);
        int colorTxtBold = getContext().getResources().getColor(R.color.colorAccentDark);
        // Starts as accent so entries that are neither Model nor Brand keep it; Model and Brand
        // override it with accent for group count 2 and black otherwise.
        int color = colorTxtBold;
        final Object item = getItem(position);

        if (txt_val != null) {
            txt_val.setText(item.toString());
            txt_val.setTextColor(color);

            if (item instanceof Model) {
                Model model = (Model)item;
                if (model.ModelCountGroup == 2)
                    txt_val.setTextColor(colorTxtBold);
                else
                    txt_val.setTextColor(colorTxtNormal);
            } else if (item instanceof  Brand) {
                if (((Brand)item).BrandCountGroup == 2)
                    txt_val.setTextColor(colorTxtBold);
                else
                    txt_val.setTextColor(colorTxtNormal);
            }
        }

        return row;
    }
}
