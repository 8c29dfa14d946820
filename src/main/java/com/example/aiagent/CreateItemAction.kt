/*
 * Works as a no-argument callback: for a non-blank entered name, it launches a coroutine that
 * creates a folder or a file in the current directory, then writes reset values to the name and
 * dialog-visibility state.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CreateItemAction(
    private val scope: CoroutineScope,
    private val createName: MutableState<String>,
    private val isFolder: MutableState<Boolean>,
    private val currentDir: MutableState<File>,
    private val showCreateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A blank or whitespace-only name returns at once, creating nothing and leaving the dialog
        // state unchanged.
        if (createName.value.isNotBlank()) {
            val name = createName.value
            scope.launch {
                // isFolder and currentDir are read when the coroutine runs, not when invoke is
                // called.
                if (isFolder.value) FileManager.createFolder(currentDir.value, name)
                else FileManager.createFile(currentDir.value, name)
            }
            // The name is read before reset, since the launched block may run later.
            createName.value = LiveLiterals.MainActivityKt.createNameReset
            showCreateDialog.value = LiveLiterals.MainActivityKt.showCreateDialogReset
        }
    }
}
