/*
 * Callable that writes the edit dialog's three text states onto a copy of the provider, then
 * closes the dialog.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState

internal class SaveProviderAction(
    private val provider: ProviderConfig,
    private val onUpdate: (ProviderConfig) -> Unit,
    private val editName: MutableState<String>,
    private val editUrl: MutableState<String>,
    private val editKey: MutableState<String>,
    private val showEditDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Every field except name, base URL and key, such as models, keeps the provider's current
        // value.
        onUpdate(
            provider.copy(
                name = editName.value,
                baseUrl = editUrl.value,
                apiKey = editKey.value
            )
        )
        showEditDialog.value = false
    }
}
