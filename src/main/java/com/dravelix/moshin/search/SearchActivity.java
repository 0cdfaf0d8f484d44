/*
 * Drives the car search form: after the licence is accepted it builds the presenter, loads
 * dictionaries into tagged spinners, restores saved choices and keeps a live car count on the
 * result button. Spinner changes, the clear button and the more/less toggle feed one shared Query
 * object, which GetCurrentQuery fills from the current selections before each count request or
 * result launch. The presenter calls back through the view methods to fill spinners, show
 * progress, errors, counts and menu state. Selections are saved to settings on stop and restored
 * only during the first fill, which ends when ReattachSpinners sets initFinished.
 */
package com.dravelix.moshin.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.dravelix.moshin.BuildConfig;
import com.dravelix.moshin.DravelixApp;
import com.dravelix.moshin.POJO.FieldBase;
import com.dravelix.moshin.POJO.Location;
import com.dravelix.moshin.POJO.Model;
import com.dravelix.moshin.POJO.Query;
import com.dravelix.moshin.R;
import com.dravelix.moshin.create.CreateNew;
import com.dravelix.moshin.sharedmodel.Const;
import com.dravelix.moshin.sharedmodel.FirebaseTimingEvent;
import com.dravelix.moshin.sharedmodel.ITracker;
import com.dravelix.moshin.sharedmodel.MoshinModel;
import com.dravelix.moshin.transform.TransformList;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity implements ISearchView, NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.locationSpinner) Spinner locationSpinner;

    @BindView(R.id.brandSpinner) Spinner brandSpinner;
    @BindView(R.id.modelSpinner) Spinner modelSpinner;
    @BindView(R.id.yearBegSpinner) Spinner yearBegSpinner;
    @BindView(R.id.yearEndSpinner) Spinner yearEndSpinner;
    @BindView(R.id.transmissionSpinner) Spinner transmissionSpinner;
    @BindView(R.id.volumeSpinner) Spinner volumeSpinner;
    @BindView(R.id.mileageBegSpinner) Spinner mileageBegSpinner;
    @BindView(R.id.mileageEndSpinner) Spinner mileageEndSpinner;
    @BindView(R.id.colorSpinner) Spinner colorSpinner;
    @BindView(R.id.colorInteriorSpinner) Spinner colorInteriorSpinner;

    @BindView(R.id.bodySpinner) Spinner bodySpinner;
    @BindView(R.id.fuelSpinner) Spinner fuelSpinner;
    @BindView(R.id.doorSpinner) Spinner doorSpinner;
    @BindView(R.id.seatSpinner) Spinner seatSpinner;

    @BindView(R.id.activeSpinner) Spinner activeSpinner;
    @BindView(R.id.accidentSpinner) Spinner accidentSpinner;
    @BindView(R.id.photoonlyCheckBox) SwitchCompat photoonlyCheckBox;

    @BindView(R.id.searchLayout) LinearLayout searchLayout;
    @BindView(R.id.searchLinearLayout) LinearLayout searchLinearLayout;
    @BindView(R.id.searchProgressBar) ProgressBar searchProgressBar;

    @BindView(R.id.clearButton) Button clearButton;
    @BindView(R.id.resultButton) Button resultButton;
    @BindView(R.id.moreButton) Button moreButton;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Created once in init and changed in place by GetCurrentQuery, so any field whose spinner has
     * no selection keeps its earlier value; the same object is put into every result intent.
     */
    private Query query;

    private ISearchPresenter presenter;
    private ArrayList<Spinner> spinners;
    private Menu menu;
    private boolean isReadOnly = false;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 12;
    /**
     * Becomes true at the end of ReattachSpinners; until then setAdapter restores saved values,
     * and onStop and onResume skip saving and counting.
     */
    private boolean initFinished = false;
    /**
     * True while the extra filters are collapsed; the first moreButtonToogle call from init sets
     * it.
     */
    private boolean isShort = false;
    private ITracker mTracker;
    /**
     * Ids of spinners whose first selection event has already been seen; that first event only
     * adds the id here and triggers no refresh.
     */
    private ArrayList<Integer> spinnersFirstItemSelected;

    private Bundle lastState;

    @Override
    protected void onStop() {
        // spinners is created only in init, which has not run while the licence dialog is still
        // open, and saving before the first fill ends would store half-loaded selections.
        if (initFinished) {
            saveSpinnerState();
        }
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Runs on every creation, including recreation with saved state; the saved Bundle is not
        // used here.
        initActivity();
    }

    void initActivity() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.mipmap.ic_launcher_tj);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        checkEULA();
    }

    private void checkEULA() {
        // Any stored value other than 1, including a missing setting, shows the dialog; init then
        // runs only from its agree button.
        if (getSettingInt(Const.EULA_ACCEPTED) != 1) {

            showEULADialog();
        } else
            init();
    }

    @Override
    public void showSearchingProgressBar() {
        searchProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSearchingProgressBar() {
        searchProgressBar.setVisibility(View.GONE);
    }

    private void init() {
        // Must come before anything that can call GetCurrentQuery, which writes into this object
        // without a null check.
        query = new Query(this);
        initRemoteConfig();
        // Инициализирую модель
        MoshinModel moshinModel = ((DravelixApp) getApplication()).getMoshinModel();
        // Инициализивурем презентер приложения
        presenter = new SearchPresenter(this, moshinModel);
        // Инициализирую адмоб
        initAdmob();

        mTracker = presenter.getDefaultTracker();

        // The maximum is the dictionary count, so each IncrementLoadingProgress call stands for
        // one loaded dictionary.
        initLoadingProgressBar(getString(R.string.loading_dictionaries_msg_txt), Const.DICS_COUNT);

        // Инициализирем презентер
        presenter.init();

        // Registers the spinners and their listeners after presenter.init has been started.
        initSpinners();
        // Collapses the form at start: unselected spinners after the first five children are
        // hidden.
        moreButtonToogle();

    }

    private void showEULADialog() {
        WebView wv = (WebView) getLayoutInflater().inflate(R.layout.eula_layout, null);
        // The licence URL is formatted with the Russian language constant whatever the device
        // locale.
        wv.loadUrl(String.format(Const.EULA_URL, Const.RUSSIAN_LANG));

        new AlertDialog.Builder(this)
                .setView(wv)
                .setPositiveButton(R.string.eula_agree_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saved before init so that a later start skips the dialog.
                        saveSettingsInt(Const.EULA_ACCEPTED, 1);
                        init();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.eula_not_agree_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the activity, and so does backing out of the dialog
                        // through onCancel below.
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    private void initRemoteConfig() {
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Registers defaults so that getString in shareAppLink returns the XML default until a
        // fetch has been activated.
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        // Cache 60 minutes
        firebaseRemoteConfig.fetch(3600).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    firebaseRemoteConfig.activate();
                }
            }
        });
    }

    private void initAdmob() {
        AdView mAdView = getAdView();
        AdRequest adRequest = presenter.getAdRequest();
        mAdView.loadAd(adRequest);

        searchLayout.addView(mAdView);
    }

    @OnClick(R.id.moreButton)
    void moreButtonToogle() {
        // Children are hidden when the form is expanded (isShort false) and shown when it is
        // collapsed.
        int visibility = isShort ? View.VISIBLE : View.GONE;

        int count = searchLinearLayout.getChildCount();
        // The first five children always stay visible, and the last child is outside the range
        // too; with 20 children only indices 5 to 18 are changed.
        for (int i = 5; i < count - 1; i++) {
            if (isShort) {
                searchLinearLayout.getChildAt(i).setVisibility(visibility);
            } else if (searchLinearLayout.getChildAt(i) instanceof Spinner && ((Spinner) searchLinearLayout.getChildAt(i)).getSelectedItemPosition() < 1) {
                searchLinearLayout.getChildAt(i).setVisibility(visibility);
            }

        }
        moreButton.setText(isShort ? R.string.more_btn_shorttxt : R.string.more_btn_longtxt);
        // Flipped last, after the visibility and the label have been chosen from the old value.
        isShort = !isShort;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // Можно читать данные
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                init();
            } else {
                finish();
            }
        }
    }

    private void initSpinners() {
        LinearLayout linearLayout = findViewById(R.id.searchLinearLayout);
        spinners = new ArrayList<>();
        spinnersFirstItemSelected = new ArrayList<>();
        // Walks the direct children and one level of nested LinearLayouts; spinners nested any
        // deeper are not registered, so they are never saved, restored or filled.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            if (linearLayout.getChildAt(i) instanceof Spinner) {
                attachSelectItemHandler((Spinner) linearLayout.getChildAt(i));
            } else if (linearLayout.getChildAt(i) instanceof LinearLayout) {
                for (int j = 0; j < ((LinearLayout) linearLayout.getChildAt(i)).getChildCount(); j++) {
                    if (((LinearLayout) linearLayout.getChildAt(i)).getChildAt(j) instanceof Spinner) {
                        attachSelectItemHandler((Spinner) ((LinearLayout) linearLayout.getChildAt(i)).getChildAt(j));
                    }
                }
            }
        }
    }

    private void attachSelectItemHandler(final Spinner spinner) {
        // The list keeps layout order, which is the order ReattachSpinners fills and
        // saveSpinnerState saves in.
        spinners.add(spinner);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                // Android reports a selection when an adapter is first set; the first event per
                // spinner id is swallowed so that loading does not start a count request for every
                // spinner.
                if (!spinnersFirstItemSelected.contains(spinner.getId())) {
                    spinnersFirstItemSelected.add(spinner.getId());
                } else {
                    // Every registered spinner needs a tag: getTag().toString() is called without
                    // a null check here and in the settings key.
                    if (spinner.getTag().toString().equals(Const.BRAND)) {
                        // A brand change rebuilds the model list before counting, so the count
                        // uses the new model selection.
                        refreshModelSpinner();
                    }
                    refreshCarCount();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /*
* Восстанавливаем только 1 спинер
* */
    private void restoreOneSpinner(Spinner spinner) {
        // Nothing is selected when no value was saved or it is empty, so the spinner keeps its
        // default first item.
        String value = presenter.getStringSetting(getSpinnerSettingName(spinner));
        if (value == null || value.isEmpty()) {
            return;
        }

        spinnerSetItemByValue(spinner, value);
        // Restoring a brand also fills the model spinner, and because initFinished is still false
        // that fill restores the saved model.
        if (spinner.getTag().toString().equals(Const.BRAND)) {
            refreshModelSpinner();
        }
    }

    /*
  * Установить спинеру конкретное значение
  * */
    private void spinnerSetItemByValue(Spinner spinner, String value) {
        // Matches on the item's toString, the same text saveSpinnerState stores; the first match
        // wins, null items are skipped, and without a match the selection stays unchanged.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            final Object item = spinner.getAdapter().getItem(i);
            if (item == null) {
                continue;
            }
            if (item.toString().equals(value)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private String getSpinnerSettingName(Spinner spinner) {
        // The view id is added to the tag so that two spinners sharing a tag, such as a start and
        // end pair, get separate keys.
        return Const.SPINNER_STATE_PREFNAME + spinner.getTag().toString() + spinner.getId();
    }

    private void refreshModelSpinner() {
        // Casts the selected item without a null check, so the brand spinner must already have an
        // adapter and a selection.
        String brand = ((FieldBase) brandSpinner.getSelectedItem()).Name;
        // The all choice hides the model filter and resets it to position 0, so GetCurrentQuery
        // sends its first item.
        if (brand.equals(getString(R.string.all_txt))) {
            modelSpinner.setEnabled(false);
            modelSpinner.setSelection(0);
            modelSpinner.setVisibility(View.GONE);
        } else {
            modelSpinner.setVisibility(View.VISIBLE);
            modelSpinner.setEnabled(true);
            ArrayList arrayList = new ArrayList<>();
            // Position 0 is always an all entry for this brand, so clearAllFields and the brand
            // reset can go back to it with setSelection(0).
            arrayList.add(new Model(brand, getString(R.string.all_txt)));
            arrayList.addAll(presenter.getModels(brand));
            // After initFinished this adapter is not restored, so changing the brand leaves the
            // model at its all entry.
            setAdapter(arrayList, modelSpinner);
        }
    }

    @Override
    public void disableResultButton() {
        resultButton.setEnabled(false);
    }

    @Override
    public void enableResultButton() {
        resultButton.setEnabled(true);
    }

    private void refreshCarCount() {
        // presenter stays null until the licence is accepted, and spinner events can arrive before
        // then.
        if (presenter != null) {
            presenter.getCarCount(GetCurrentQuery());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Brings the count up to date when the user comes back from another screen, possibly with
        // changed data.
        if (initFinished)
            refreshCarCount();
    }

    private Query GetCurrentQuery() {
        // Собираем данные поиска в объект
        if (brandSpinner.getSelectedItem() != null) {
            query.BrandName = ((FieldBase) brandSpinner.getSelectedItem()).Name;
        }
        if (modelSpinner.getSelectedItem() != null) {
            query.ModelName = ((Model) modelSpinner.getSelectedItem()).ModelName;
        }
        if (yearBegSpinner.getSelectedItem() != null) {
            query.YearBegName = ((FieldBase) yearBegSpinner.getSelectedItem()).Name;
        }
        if (yearEndSpinner.getSelectedItem() != null) {
            query.YearEndName = ((FieldBase) yearEndSpinner.getSelectedItem()).Name;
        }
        if (transmissionSpinner.getSelectedItem() != null) {
            query.TransmissionName = ((FieldBase) transmissionSpinner.getSelectedItem()).Name;
        }
        if (locationSpinner.getSelectedItem() != null) {
            // The location spinner holds Location items, the model spinner Model items and the
            // others FieldBase items; a different item type in an adapter makes these casts fail.
            query.LocationName = ((Location) locationSpinner.getSelectedItem()).Name;
        }
        if (volumeSpinner.getSelectedItem() != null) {
            query.VolumeName = ((FieldBase) volumeSpinner.getSelectedItem()).Name;
        }
        if (mileageBegSpinner.getSelectedItem() != null) {
            query.MileageBegName = ((FieldBase) mileageBegSpinner.getSelectedItem()).Name;
        }
        if (mileageEndSpinner.getSelectedItem() != null) {
            query.MileageEndName = ((FieldBase) mileageEndSpinner.getSelectedItem()).Name;
        }
        if (colorSpinner.getSelectedItem() != null) {
            query.ColorName = ((FieldBase) colorSpinner.getSelectedItem()).Name;
        }
        if (colorInteriorSpinner.getSelectedItem() != null) {
            query.ColorInteriorName = ((FieldBase) colorInteriorSpinner.getSelectedItem()).Name;
        }
        if (bodySpinner.getSelectedItem() != null) {
            query.BodyName = ((FieldBase) bodySpinner.getSelectedItem()).Name;
        }
        if (fuelSpinner.getSelectedItem() != null) {
            query.FuelName = ((FieldBase) fuelSpinner.getSelectedItem()).Name;
        }
        if (doorSpinner.getSelectedItem() != null) {
            query.DoorName = ((FieldBase) doorSpinner.getSelectedItem()).Name;
        }
        if (seatSpinner.getSelectedItem() != null) {
            query.SeatName = ((FieldBase) seatSpinner.getSelectedItem()).Name;
        }
        if (activeSpinner.getSelectedItem() != null) {
            query.ActiveName = ((FieldBase) activeSpinner.getSelectedItem()).Name;
        }
        if (accidentSpinner.getSelectedItem() != null) {
            query.AccidentName = ((FieldBase) accidentSpinner.getSelectedItem()).Name;
        }

        // The switch is always copied, unlike the spinner fields, which are skipped when nothing
        // is selected.
        query.IsPhotoOnly = photoonlyCheckBox.isChecked();

        return query;
    }

    @OnClick(R.id.clearButton)
    void clearAllFields() {
        // Each reset may fire the selection listener, so clearing can start a model refresh and
        // several count requests.
        brandSpinner.setSelection(0);
        modelSpinner.setSelection(0);
        yearBegSpinner.setSelection(0);
        yearEndSpinner.setSelection(0);
        transmissionSpinner.setSelection(0);
        locationSpinner.setSelection(0);
        volumeSpinner.setSelection(0);
        mileageBegSpinner.setSelection(0);
        mileageEndSpinner.setSelection(0);
        colorSpinner.setSelection(0);
        colorInteriorSpinner.setSelection(0);
        bodySpinner.setSelection(0);
        fuelSpinner.setSelection(0);
        doorSpinner.setSelection(0);
        seatSpinner.setSelection(0);
        activeSpinner.setSelection(0);
        accidentSpinner.setSelection(0);
        photoonlyCheckBox.setChecked(false);
        // The result is ignored; the call only copies the cleared values into the shared query.
        GetCurrentQuery();
    }

    @OnClick(R.id.resultButton)
    void searchResult() {
        switchToSearchResultActivity();
    }

    @OnClick(R.id.createNewButton)
    void createNewButtonClicked() {
        ShowAddNewActivity();
    }

    @Override
    public void switchToSearchResultActivity() {
        Intent intent = new Intent(this, SearchResult.class);
        // Признак режима
        query.searchMode = Const.SHOW_ALL;
        intent.putExtra(Const.QUERY_EXTRANAME, GetCurrentQuery());
        startActivity(intent);
    }

    @Override
    public void IncrementLoadingProgress() {
        // Passes the current count and then increments it, so the first call shows 0 and the bar
        // reaches the maximum only on the call after the last increment.
        progressBar.setProgress(loadingProgress++);
    }

    @Override
    public void ShowLoadingProgressBar() {
        progressBar.show();
    }

    @Override
    public void DismissLoadingProgressBar() {
        progressBar.dismiss();
    }

    @Override
    public void ReattachSpinners() {
        // Fills every registered spinner whose tag has a dictionary; spinners with the Model tag
        // are skipped here and filled by refreshModelSpinner when the brand is restored.
        for (Spinner spinner : spinners) {
            String tag = spinner.getTag().toString();
            if (presenter.getAllDics().containsKey(tag)) {
                // Заполняем массив для спиннера
                if (!tag.equals("Model")) {
                    ArrayList arrayList = presenter.getAllDics().get(tag);
                    if (tag.equals(Const.BRAND)) {
                        // The brand spinner uses the presenter's brand list made for search
                        // instead of the raw dictionary.
                        arrayList = presenter.getAllBrandForSearch();
                    } else if (tag.equals("Model")) {
                        arrayList = presenter.getAllModelForSearch();
                    }
                    setAdapter(arrayList, spinner);
                }
            }
        }

        // Обновляем количество машин
        refreshCarCount();
        // Проверяем, не пора ли предложить оценить приложение
        MayBeRateApp();
        // Set only after all adapters are built, so every restore above happens first and later
        // adapter changes are not overwritten by saved values.
        initFinished = true;
    }

    private void setAdapter(ArrayList arrayList, Spinner spinner) {
        // Each call makes a new adapter, so a spinner's old entries are replaced and not merged.
        DicSpinnerAdapter spinnerArrayAdapter = new DicSpinnerAdapter(this, R.layout.spinner_item, arrayList);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(spinnerArrayAdapter);
        // Если приложение еще не загружено
        if (!initFinished) {
            restoreOneSpinner(spinner);
        }
    }

    @Override
    public void HideLoadingErrorDialog() {

    }

    @Override
    public void showSearchResultCount(int carCount) {
        // Shows the count after the button label, separated by a space.
        resultButton.setText(getString(R.string.result_btn) + " " + carCount);
    }

    @Override
    public void ShowSearchError(String reason) {
        showFatalErrorDialog(reason);
    }

    @Override
    public void ShowSearchError(int textId) {
        showFatalErrorDialog(getString(textId));
    }

    @Override
    public void ShowLoadingErrorDialog(String reason) {
        showFatalErrorDialog(reason);
    }

    @Override
    public void ShowWorkReadOnlyDialog(String reason) {
        showReadOnlyDialog(reason);
    }

    @Override
    public void ShowConnectionErrorDialog() {
        showFatalErrorDialog(getString(R.string.connection_failed_txt));
    }

    @Override
    public void ShowMustUpdateDialog(String reason) {
        showMustUpdateDialog(reason);
    }

    @Override
    public void MakeToast(String msg) {
        makeToast(msg);
    }

    @Override
    public void RefreshProfileMenuStatus() {
        // menu is null until onCreateOptionsMenu runs, so calls made earlier are ignored and
        // repeated from there.
        if (menu == null) return;

        final MenuItem profileMenu = menu.findItem(R.id.actionmenu_profile);
        if (profileMenu != null) {
            // The profile entry is shown only when the presenter reports an existing user.
            profileMenu.setVisible(presenter.getCurrUser().UserExists);
        }
    }

    private void RefreshAddNewMenuStatus() {
        if (menu == null) return;

        final MenuItem addNewMenu = menu.findItem(R.id.actionmenu_add_new);
        if (addNewMenu != null) {
            // makeReadOnly only sets the flag, so this entry is hidden at the next
            // refreshMenuStatus call.
            addNewMenu.setVisible(!isReadOnly);
        }
    }

    @Override
    protected void refreshMenuStatus() {
        RefreshProfileMenuStatus();
        RefreshAddNewMenuStatus();
    }

    @Override
    protected void onDestroy() {

        // presenter is null if the activity closes before the licence is accepted.
        if (presenter != null)
            presenter.onDestroy();

        super.onDestroy();
    }

    private void saveSpinnerState() {

        for (Spinner spinner : spinners) {
            // Stores item text by the key from getSpinnerSettingName; spinners with no selection
            // keep their earlier stored value.
            if (spinner.getSelectedItem() != null) {
                presenter.saveStringSettings(getSpinnerSettingName(spinner), spinner.getSelectedItem().toString());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        // The menu may be made after the access level and policy are known.
        if (presenter != null) {
            refreshMenuStatus();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void makeReadOnly() {
        isReadOnly = true;
    }

    private void MayBeRateApp() {
        // Called once the first fill ends; the presenter decides whether to call
        // showAppRateDialog.
        presenter.checkUserToRateApp();
    }

    @Override
    public void showAppRateDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Only the positive button is handled: it adds one to the stored rate
                        // count and opens the store page, while the negative button just closes
                        // the dialog.
                        presenter.saveIntSettings(Const.APP_RATED_COUNT_PARAM
                                , getSettingInt(Const.APP_RATED_COUNT_PARAM) + 1);
                        showPlayMarket();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setMessage(R.string.rate_app_question_txt).setCancelable(
                false).setNegativeButton(R.string.no_txt, dialogClickListener)
                .setPositiveButton(R.string.yes_txt, dialogClickListener).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.actionmenu_add_new:
                ShowAddNewActivity();
                break;
            case R.id.actionmenu_profile:
                switchToMyAdsList();
                break;
            case R.id.actionmenu_rateapp:
                // Администратору вместо оценки показываем список преобразований
                if (presenter == null) {
                    // Without a presenter there is no user to check, so the store page opens;
                    // admins get the transform list.
                    showPlayMarket();
                } else if (!presenter.getCurrUser().IsAdmin) {
                    showPlayMarket();
                } else {
                    showTransformList();
                }

                break;
            case R.id.action_share:
                shareAppLink();
                break;
        }

        // Handled items still go on to the base class, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    private void showTransformList() {
        Intent intent = new Intent(this, TransformList.class);
        startActivity(intent);
    }

    private void switchToMyAdsList() {
        Intent intent = new Intent(this, SearchResult.class);
        // Признак режима
        query.searchMode = Const.SHOW_MY_ADS;
        // GetCurrentQuery adds the current filters on top of the my-ads mode.
        intent.putExtra(Const.QUERY_EXTRANAME, GetCurrentQuery());
        startActivity(intent);
    }

    private void shareAppLink() {
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        // The remote text is followed directly by the application id, with no separator added
        // here.
        String text = config.getString(Const.SHARE_TEXT_KEY) + BuildConfig.APPLICATION_ID;
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));

        FirebaseTimingEvent shareTime =
                new FirebaseTimingEvent(mTracker, "MainActivity"
                        , "ShareAppLink", "ShareAppLink");
        // Both events are sent at once after the chooser opens, so they record the share action
        // and not how long it took.
        shareTime.sendStartEvent();
        shareTime.sendSucceedEvent();
    }

    private void ShowAddNewActivity() {
        // Uses the application context to start the create screen.
        Intent createNewIntent = new Intent(getApplicationContext(), CreateNew.class);
        startActivity(createNewIntent);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.actionmenu_add_new) {
            ShowAddNewActivity();
        } else if (id == R.id.actionmenu_profile) {
            switchToMyAdsList();
        } else if (id == R.id.actionmenu_rateapp) {
            // Администратору вместо оценки показываем список преобразований
            if (presenter == null) {
                showPlayMarket();
            } else if (!presenter.getCurrUser().IsAdmin) {
                showPlayMarket();
            } else {
                showTransformList();
            }
        } else if (id == R.id.action_share) {
            shareAppLink();
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }
}
