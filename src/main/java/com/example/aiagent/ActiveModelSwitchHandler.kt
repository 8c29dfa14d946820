package com.example.aiagent

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Handler for model switching - switches to a different active model and saves it to DataStore
 */
class ActiveModelSwitchHandler(private val activity: MainActivity, private val activeModelId: MutableState<String>) : (String) -> Unit {
    /**
     * The UI state is updated right away, before the save finishes. The save runs in
     * lifecycleScope, so it is cancelled if the activity is destroyed first.
     */
    override fun invoke(newId: String) {
        activeModelId.value = newId
        activity.lifecycleScope.launch { activity.dataStoreManager.saveActiveModelId(newId) }
    }
}
