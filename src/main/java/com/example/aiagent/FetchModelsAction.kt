package com.example.aiagent

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Loads the model list from the provider and replaces the provider's models with it
internal class FetchModelsAction(
    private val scope: CoroutineScope,
    private val provider: ProviderConfig,
    private val onUpdate: (ProviderConfig) -> Unit,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            val models = AiService.fetchModels(provider.baseUrl, provider.apiKey)
            // An empty result is treated as failure, so the provider keeps its existing models and
            // onUpdate is not called.
            if (models.isNotEmpty()) {
                // Each fetched name becomes a new ModelConfig; other fields take their defaults.
                val updatedModels = models.map { ModelConfig(name = it) }
                // The copy gets its own list, so the original provider's models list is not altered.
                val updated = provider.copy(models = updatedModels.toMutableList())
                onUpdate(updated)
                Toast.makeText(context, "获取到 ${models.size} 个模型", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, "获取失败，请检查 Base URL 和 API Key", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
