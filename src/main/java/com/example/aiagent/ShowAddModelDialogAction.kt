/*
 * Callable that opens the add-model dialog by writing true into its shared flag.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState

internal class ShowAddModelDialogAction(
    private val showAddModelDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAddModelDialog.value = true
    }
}
