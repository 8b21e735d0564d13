package com.ralsavo.sd3prj.antivirus.free.service;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Provider assigned to present the recent search query.
 * Provide to the search widget, to display the previous search suggestions of query.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider{
    
    public SearchSuggestionProvider() {
        // The authority string must match the provider's authority declared in the manifest, or
        // suggestions are not saved.
        setupSuggestions("com.ralsavo.sd3prj.free.service.SearchSuggestionProvider", DATABASE_MODE_QUERIES);
    }
}
