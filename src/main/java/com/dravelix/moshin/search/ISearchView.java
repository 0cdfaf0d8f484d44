/*
 * Mosby MVP view for the search form, covering loading progress and error dialogs, forced update
 * and read-only notices, spinner and menu refresh, result button state, app rating and search
 * progress with counts or errors.
 */
package com.dravelix.moshin.search;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface ISearchView extends MvpView {
    void ShowLoadingProgressBar();

    void IncrementLoadingProgress();

    void DismissLoadingProgressBar();

    void ShowLoadingErrorDialog(String errMsg);

    void HideLoadingErrorDialog();

    void ShowMustUpdateDialog(String msg);

    void ShowWorkReadOnlyDialog(String msg);

    void makeReadOnly();

    void ShowConnectionErrorDialog();

    void MakeToast(String msg);

    void ReattachSpinners();

    void RefreshProfileMenuStatus();

    void disableResultButton();

    void enableResultButton();

    void showAppRateDialog();

    void showSearchingProgressBar();

    void switchToSearchResultActivity();

    void showSearchResultCount(final int count);

    void hideSearchingProgressBar();

    /**
     * Errors can be given as a string resource id or as ready text.
     */
    void ShowSearchError(int resId);

    void ShowSearchError(String msg);

}
