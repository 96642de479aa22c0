/*
 * Shares search state between screens through four lazily created LiveData channels, two Boolean
 * and two String. It also holds a MenuItem and a SearchView through plain getters and setters.
 */
package com.garlevex.spanishbible.persistence.viewmodel;

import android.app.Application;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class SearchViewModel extends AndroidViewModel {
    private MutableLiveData<Boolean> isVisible;
    private MutableLiveData<String> searchAction;
    private MutableLiveData<String> searchActionNewChapter;
    private MutableLiveData<Boolean> clearSearchField;
    /**
     * Both view references stay null until their setters run, and the ViewModel keeps them until
     * they are replaced.
     */
    private MenuItem search;
    private SearchView searchView;

    public SearchViewModel(Application application) {
        super(application);
    }

    /**
     * Each getter creates its LiveData on the first call and hands back the same instance
     * afterwards, so the code that posts and the code that observes must reach it through the
     * getter rather than the field.
     */
    public MutableLiveData<Boolean> checkSearchVisibility() {
        if (this.isVisible == null) {
            isVisible = new MutableLiveData<>();
        }
        return isVisible;
    }

    public MutableLiveData<String> searchAction() {
        if (this.searchAction == null) {
            searchAction = new MutableLiveData<>();
        }
        return searchAction;
    }

    /**
     * This is a separate instance from searchAction, so values posted to one never reach observers
     * of the other.
     */
    public MutableLiveData<String> searchActionNewChapter() {
        if (this.searchActionNewChapter == null) {
            searchActionNewChapter = new MutableLiveData<>();
        }
        return searchActionNewChapter;
    }

    public MutableLiveData<Boolean> clearSearchField() {
        if (this.clearSearchField == null) {
            clearSearchField = new MutableLiveData<>();
        }
        return clearSearchField;
    }

    public MenuItem getSearch() {
        return search;
    }

    public void setSearch(MenuItem search) {
        this.search = search;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    public void setSearchView(SearchView searchView) {
        this.searchView = searchView;
    }
}
