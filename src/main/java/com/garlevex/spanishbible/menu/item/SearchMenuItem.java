/*
 * Bridges a SearchView and the activity-scoped SearchViewModel. Submitted queries are written into
 * its searchAction value, and a cleared field writes an empty string. On construction, a non-empty
 * stored query is submitted again.
 */
package com.garlevex.spanishbible.menu.item;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.garlevex.spanishbible.persistence.viewmodel.SearchViewModel;

public class SearchMenuItem implements SearchView.OnQueryTextListener {
    private SearchViewModel searchViewModel;
    private AppCompatActivity activity;

    public SearchMenuItem(AppCompatActivity activity) {
        this.activity = activity;
        searchViewModel = ViewModelProviders.of(this.activity).get(SearchViewModel.class);
        observeSearchChanges();

        // Restores the last query when the activity is rebuilt; null or empty counts as no search.
        String searchValue = searchViewModel.searchAction().getValue();
        if(searchValue != null && !searchValue.equalsIgnoreCase("")) {
            this.onQueryTextSubmit(searchValue);
        }
    }

    private void observeSearchChanges() {
        final Observer<Boolean> searchObserver = b -> checkSearchVisibility();
        searchViewModel.checkSearchVisibility().observe(activity, searchObserver);
    }

    /**
     * Only returns early; it has no effect either way.
     */
    private void checkSearchVisibility() {
        if(searchViewModel.getSearch() == null) {
            return;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        displayResults(query);
        // Returning false lets the SearchView perform its default submit handling as well.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(newText.isEmpty()) {
            searchViewModel.searchAction().setValue("");
        }
        return false;
    }

    private void displayResults(String query) {
        searchViewModel.searchAction().setValue(query);
    }
}
