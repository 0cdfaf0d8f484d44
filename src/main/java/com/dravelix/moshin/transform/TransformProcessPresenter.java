/*
 * Drives a screen that edits one transform rule: it fills the view's spinner with dictionary
 * entries for the rule and, on button clicks, passes the rule's target dictionary, its reference
 * value and the user's new value to the model. For the two button actions, the model work is
 * subscribed on the io scheduler and its result is delivered on the Android main thread, where the
 * view shows a message. The constructor attaches the view at once, so init and both click handlers
 * can call getView() with no separate attach step.
 */
package com.dravelix.moshin.transform;

import com.hannesdorfmann.mosby3.mvp.MvpNullObjectBasePresenter;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.Location;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.POJO.TransformRule;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.IMoshinModel;

import java.util.ArrayList;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TransformProcessPresenter extends MvpNullObjectBasePresenter<ITransformProcessView> implements ITransformProcessPresenter {



    /**
     * The only data source; it is set once in the constructor and never replaced.
     */
    private IMoshinModel moshinModel;

    @Override
    public Map<String, ArrayList<? extends FieldBase>> getAllDics() {
        // Queries the model on every call, so init's containsKey-then-get asks the model twice.
        return moshinModel.GetAllDics();
    }

    @Override
    public ArrayList getDic2Vals(String dic1Name, String dic2Name) {
        // As in init: the locations of a country, else the models of a brand.
        if (dic1Name.equals(Const.COUNTRY))
            return moshinModel.getLocationByCountry(dic2Name);
        // Any dic1Name other than COUNTRY falls through to the models lookup, and a null dic1Name
        // throws from equals.
        return moshinModel.getModels(dic2Name);
    }

    @Override
    public void addNewAssocButtonClicked() {
        // The rule, new value and spinner selection are read here on the calling thread as
        // addAssoc's arguments; subscribeOn only moves the subscription work to io.
        final TransformRule rule = getView().getRule();
        moshinModel.addAssoc(rule.getDic2Name(),
                getView().getNewVal(),
                rule.getRefVal(),
                getView().getSpinnerSelectedValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {
                        getView().showMsg("Новая ассоциация добавлена!");
                        // The rule is marked pending only on completion; onError shows a message
                        // and leaves it unchanged.
                        getView().setRulePending(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showMsg("Ошибка при добавлении ассоциации!");
                    }

                    @Override
                    public void onNext(ArrayList<String> strings) {

                    }
                });
    }

    @Override
    public void addNewDicElementButtonClicked() {
        final TransformRule rule = getView().getRule();
        // Same flow as addNewAssocButtonClicked, but without the spinner selection.
        moshinModel.addNewDicElement(rule.getDic2Name(),
                getView().getNewVal(),
                rule.getRefVal())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<String>>() {
                    @Override
                    public void onCompleted() {
                        getView().showMsg("Новый элемент справочника добавлен!");
                        getView().setRulePending(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getView().showMsg("Ошибка при добавлении нового элемента справочника!");
                    }

                    @Override
                    public void onNext(ArrayList<String> strings) {

                    }
                });
    }

    @Override
    public void init(TransformRule rule) {
        // Non-doubled rules take their list straight from the dictionary map keyed by dic2Name; an
        // unknown key leaves the spinner as it was.
        if (!rule.isDoubledDic()) {
            if (getAllDics().containsKey(rule.getDic2Name())){
                ArrayList list = getAllDics().get(rule.getDic2Name());
                getView().reattachSpinner(list);
            }
        } else {
            // For doubled rules, dic1Name picks the lookup and refVal is the parent key, a brand
            // or a country; any other dic1Name leaves the spinner untouched.
            if (rule.getDic1Name().equals(Const.BRAND)){
                ArrayList<Model> models = moshinModel.getModels(rule.getRefVal());
                getView().reattachSpinner(models);
            } else if (rule.getDic1Name().equals(Const.COUNTRY)){
                ArrayList<Location> locationByCountry = moshinModel.getLocationByCountry(rule.getRefVal());
                getView().reattachSpinner(locationByCountry);
            }

        }
    }

    public TransformProcessPresenter(ITransformProcessView view, IMoshinModel moshinModel) {
        this.moshinModel = moshinModel;
        attachView(view);
    }
}
