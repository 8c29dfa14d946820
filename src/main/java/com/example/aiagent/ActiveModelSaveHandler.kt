package com.example.aiagent

import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * Handler for active model persistence - saves model selection to DataStore
 */
class ActiveModelSaveHandler(private val activity: MainActivity, private val activeModelId: MutableState<String>) : (String) -> Unit {
    /**
     * Same steps as the switch handler. The state changes first, then the id is saved in the
     * activity's lifecycle scope.
     */
    override fun invoke(id: String) {
        activeModelId.value = id
        activity.lifecycleScope.launch { activity.dataStoreManager.saveActiveModelId(id) }
    }
}
