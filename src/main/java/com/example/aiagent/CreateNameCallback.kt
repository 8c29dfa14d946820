/*
 * Text-change callback that overwrites the shared create-name state with each received string.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState

internal class CreateNameCallback(
    private val createName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(name: String) {
        createName.value = name
    }
}
