/*
 * Callable that reports the bound model's id to the selection callback.
 */
package com.example.aiagent

internal class SelectModelAction(
    private val onActiveModelChange: (String) -> Unit,
    private val model: ModelConfig
) : () -> Unit {
    override operator fun invoke() {
        onActiveModelChange(model.id)
    }
}
