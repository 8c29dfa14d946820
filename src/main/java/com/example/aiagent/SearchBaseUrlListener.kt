/*
 * Callback for a new search base URL: updates Compose state and the activity at once, then saves
 * the URL with the stored engine in a coroutine.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class SearchBaseUrlListener(
    private val activity: MainActivity,
    private val searchBaseUrlState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(newUrl: String) {
        searchBaseUrlState.value = newUrl
        activity.setSearchBaseUrl(newUrl)
        // Persist the new base URL while keeping the currently stored engine
        activity.lifecycleScope.launch {
            // Storage may update later than the state set above, since this runs in a launched
            // coroutine.
            val (engine, _) = activity.dataStoreManager.loadSearchEngine()
            activity.dataStoreManager.saveSearchEngine(engine, newUrl)
        }
    }
}
