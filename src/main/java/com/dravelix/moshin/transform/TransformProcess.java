package com.dravelix.moshin.transform;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.TransformRule;
import com.dravelix.moshin.R;
import com.dravelix.moshin.search.BaseActivity;
import com.dravelix.moshin.search.DicSpinnerAdapter;
import com.dravelix.moshin.sharedmodel.Const;

import java.util.ArrayList;

/**
 * One transform rule of the Const.RULE_PARAM extra; a rule turned pending goes back to the list as
 * the result.
 */
public class TransformProcess extends BaseActivity implements ITransformProcessView {

    @BindView(R.id.dicNameTextView) TextView dicNameTextView;
    @BindView(R.id.valTextView) TextView valTextView;
    @BindView(R.id.newValEditText) TextView newValEditText;
    @BindView(R.id.valCountTextView) TextView valCountTextView;
    @BindView(R.id.dicSpinner) Spinner dicSpinner;

    private TransformProcessPresenter presenter;
    private TransformRule rule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transform_process);
        ButterKnife.bind(this);

        rule = (TransformRule) getIntent().getSerializableExtra(Const.RULE_PARAM);
        dicNameTextView.setText(rule.DicName);
        valTextView.setText(rule.Val);
        valCountTextView.setText(String.valueOf(rule.Count));
        newValEditText.setText(rule.getVal());

        presenter = new TransformProcessPresenter(this, getApp().getMoshinModel());
        presenter.init(rule);
    }

    @OnClick(R.id.addNewAssocButton)
    void addNewAssocButtonClicked() {
        presenter.addNewAssocButtonClicked();
    }

    @OnClick(R.id.addNewDicElementButton)
    void addNewDicElementButtonClicked() {
        presenter.addNewDicElementButtonClicked();
    }

    @Override
    public TransformRule getRule() {
        return rule;
    }

    @Override
    public String getNewVal() {
        return newValEditText.getText().toString();
    }

    @Override
    public String getSpinnerSelectedValue() {
        return String.valueOf(dicSpinner.getSelectedItem());
    }

    @Override
    public void showMsg(String msg) {
        makeToast(msg);
    }

    @Override
    public void setRulePending(boolean pending) {
        rule.Pending = pending;
        setResult(RESULT_OK, new Intent().putExtra(Const.RULE_PARAM, rule));
    }

    @Override
    public void reattachSpinner(ArrayList<? extends FieldBase> values) {
        DicSpinnerAdapter adapter = new DicSpinnerAdapter(this, R.layout.spinner_item, values);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        dicSpinner.setAdapter(adapter);
    }

    @Override
    protected void refreshMenuStatus() {
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }
}
