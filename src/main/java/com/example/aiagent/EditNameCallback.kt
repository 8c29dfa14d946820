/*
 * Text-change callback that overwrites the shared edit-name state with each received string.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState

internal class EditNameCallback(
    private val editName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        editName.value = name
    }
}
