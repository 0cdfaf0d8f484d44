package com.dravelix.moshin.transform;

import com.hannesdorfmann.mosby3.mvp.MvpView;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.TransformRule;

import java.util.ArrayList;

/**
 * View of one transform rule: its rule, the typed new value and the chosen existing value.
 */
public interface ITransformProcessView extends MvpView {

    TransformRule getRule();

    String getNewVal();

    String getSpinnerSelectedValue();

    void showMsg(String msg);

    void setRulePending(boolean pending);

    void reattachSpinner(ArrayList<? extends FieldBase> values);
}
