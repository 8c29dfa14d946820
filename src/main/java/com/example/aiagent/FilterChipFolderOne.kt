/*
 * Callback that sets the shared isFolder state to the first chip's fixed value.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState

class FilterChipFolderOne(
    private val isFolder: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isFolder.value = LiveLiterals.MainActivityKt.filterChipOneValue
    }
}
