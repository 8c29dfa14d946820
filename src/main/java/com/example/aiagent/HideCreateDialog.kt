/*
 * Callback that writes a fixed literal to the shared showCreateDialog state and does nothing else.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState

class HideCreateDialog(
    private val showCreateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreateDialog.value = LiveLiterals.MainActivityKt.hideCreateDialogValue
    }
}
