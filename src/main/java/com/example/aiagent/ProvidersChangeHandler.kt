package com.example.aiagent

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Handler for provider changes - updates provider list and saves to DataStore
 */
class ProvidersChangeHandler(private val activity: MainActivity, private val providers: MutableState<List<ProviderConfig>>) : (List<ProviderConfig>) -> Unit {
    /**
     * The list is shown at once and saved afterwards. A save that fails or is cancelled leaves the
     * screen and the stored providers different.
     */
    override fun invoke(newProviders: List<ProviderConfig>) {
        providers.value = newProviders
        activity.lifecycleScope.launch { activity.dataStoreManager.saveProviders(newProviders) }
    }
}
