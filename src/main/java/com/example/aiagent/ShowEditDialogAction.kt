/*
 * Callable that opens the edit dialog by writing true into its shared flag.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState

internal class ShowEditDialogAction(
    private val showEditDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = true
    }
}
