package com.dravelix.moshin.transform;

import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.TransformRule;

import java.util.ArrayList;
import java.util.Map;

/**
 * Presenter of one transform rule: add its value as a new dictionary element, or associate it with
 * an existing one.
 */
public interface ITransformProcessPresenter {

    Map<String, ArrayList<? extends FieldBase>> getAllDics();

    ArrayList getDic2Vals(String dic1Name, String dic2Name);

    void addNewAssocButtonClicked();

    void addNewDicElementButtonClicked();

    void init(TransformRule rule);
}
