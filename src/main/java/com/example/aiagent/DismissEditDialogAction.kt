/*
 * Callable that closes the edit dialog by writing false into its shared visibility flag.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState

internal class DismissEditDialogAction(
    private val showEditDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showEditDialog.value = false
    }
}
