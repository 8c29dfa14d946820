/*
 * Callable that hides content by writing false into the shared visibility state.
 */
package com.example.aiagent

import androidx.compose.runtime.MutableState

internal class ContentHideAction(
    private val showContent: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showContent.value = false
    }
}
