/*
 * Draws the settings tab. It shows one card per provider, then a block with the workspace folder,
 * the search URL and a reset button. This code never writes providers itself. Each card hands back
 * a whole new provider list through onProvidersChanged, and the caller stores it. The text fields
 * keep their own typed text, and it takes effect only when the button beside each field is
 * pressed. Each card holds its dialog flags and edit buffers in remembered state. Fetching models
 * and testing the connection run in the lifecycle scope, and their results appear as Toasts.
 */
package com.example.aiagent

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

@Composable
fun SettingsScreen(
    providers: List<ProviderConfig>,
    onProvidersChanged: (List<ProviderConfig>) -> Unit,
    activeModelId: String,
    onModelChanged: (String) -> Unit,
    workspacePath: String,
    onWorkspacePathChanged: (String) -> Unit,
    onBack: () -> Unit,
    onResetData: () -> Unit,
    searchBaseUrl: String,
    onSearchUrlChanged: (String) -> Unit,
) {
    // Keyed on workspacePath, so when the stored path changes from outside, the field resets to
    // the new value. Typing alone changes nothing stored.
    var pathInput by remember(workspacePath) { mutableStateOf(workspacePath) }
    // Same pattern for the search URL. The value is passed on exactly as typed, with no trimming
    // or checks here.
    var urlInput by remember(searchBaseUrl) { mutableStateOf(searchBaseUrl) }
    LazyColumn(Modifier.fillMaxSize().padding(8.dp)) {
        // Cards are addressed by index. An update replaces that slot in a copy of the list, and a
        // delete filters it out. For example, deleting index 1 of [A, B, C] sends [A, C].
        items(providers.size) { index ->
            ProviderCard(
                provider = providers[index],
                activeModelId = activeModelId,
                onModelChanged = onModelChanged,
                onUpdate = { updated -> onProvidersChanged(providers.toMutableList().also { it[index] = updated }) },
                onDelete = { onProvidersChanged(providers.filterIndexed { i, _ -> i != index }) },
            )
        }
        item {
            Column {
                OutlinedTextField(value = pathInput, onValueChange = { pathInput = it }, label = { Text("工作目录") }, modifier = Modifier.fillMaxWidth())
                Row {
                    // Applies the typed path in one call. Whether the folder exists or is created
                    // is left to the caller.
                    TextButton(onClick = { onWorkspacePathChanged(pathInput) }) { Text("应用目录") }
                    TextButton(onClick = onBack) { Text("选择目录") }
                }
                OutlinedTextField(value = urlInput, onValueChange = { urlInput = it }, label = { Text("搜索网址") }, modifier = Modifier.fillMaxWidth())
                TextButton(onClick = { onSearchUrlChanged(urlInput) }) { Text("保存搜索网址") }
                // Only calls onResetData; which providers it restores is decided by the caller.
                Button(onClick = onResetData) { Text("恢复默认供应商") }
            }
        }
    }
}

/**
 * One provider's card. It owns its edit and add-model dialogs and reports changes only through
 * onUpdate and onDelete.
 */
@Composable
private fun ProviderCard(
    provider: ProviderConfig,
    activeModelId: String,
    onModelChanged: (String) -> Unit,
    onUpdate: (ProviderConfig) -> Unit,
    onDelete: () -> Unit,
) {
    // Used for the Toasts and passed to the fetch and delete actions.
    val context = LocalContext.current
    // Fetching and testing go on when the tab is left, like the other settings work.
    val scope = LocalLifecycleOwner.current.lifecycleScope
    // These flags are remembered without a key, so a dialog stays open even if the provider object
    // is replaced while it shows.
    val showEditDialog = remember { mutableStateOf(false) }
    val showAddModelDialog = remember { mutableStateOf(false) }
    // The edit buffers are keyed on provider. Saving or fetching replaces the provider, which
    // reloads the buffers from the new values. Until then, cancelled edits stay in these states.
    val editName = remember(provider) { mutableStateOf(provider.name) }
    val editUrl = remember(provider) { mutableStateOf(provider.baseUrl) }
    val editKey = remember(provider) { mutableStateOf(provider.apiKey) }
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(Modifier.padding(12.dp)) {
            Text(provider.name, style = MaterialTheme.typography.titleMedium)
            Text(provider.baseUrl, style = MaterialTheme.typography.bodySmall)
            // The filled dot marks the model whose id equals activeModelId. The card does not
            // check that only one model matches.
            provider.models.forEach { model ->
                Text(
                    (if (model.id == activeModelId) "● " else "○ ") + model.name,
                    Modifier.fillMaxWidth().clickable(onClick = SelectModelAction(onModelChanged, model)).padding(4.dp),
                )
            }
            Row {
                TextButton(onClick = ShowEditDialogAction(showEditDialog)) { Text("编辑") }
                TextButton(onClick = ShowAddModelDialogAction(showAddModelDialog)) { Text("添加模型") }
                // Gets the scope so the request runs off the click, and onUpdate so the fetched
                // list replaces this provider.
                TextButton(onClick = FetchModelsAction(scope, provider, onUpdate, context)) { Text("获取模型") }
            }
            Row {
                // Tests with the active model if it belongs to this provider, otherwise with its
                // first model. With no models at all, an empty model name is sent.
                TextButton(onClick = {
                    val model = provider.models.find { it.id == activeModelId } ?: provider.models.firstOrNull()
                    scope.launch {
                        // A Failure's message follows the fixed prefix, for example "连接失败: API Key
                        // 无效 (401)".
                        val text = when (val result = testConnection(provider.baseUrl, provider.apiKey, model?.name ?: "")) {
                            is ConnectivityResult.Success -> "连接成功"
                            is ConnectivityResult.Failure -> "连接失败: " + result.message
                        }
                        // lifecycleScope runs on the main dispatcher, so the Toast is shown from
                        // the main thread.
                        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
                    }
                }) { Text("测试连接") }
                // Deletion goes through DeleteProviderAction, which also receives the context.
                TextButton(onClick = DeleteProviderAction(context, provider, onDelete)) { Text("删除") }
            }
        }
    }

    // The dialog only shows the remembered buffers. Nothing reaches the provider until
    // SaveProviderAction runs.
    if (showEditDialog.value) {
        AlertDialog(
            onDismissRequest = DismissEditDialogAction(showEditDialog),
            title = { Text("编辑供应商") },
            text = {
                Column {
                    // All three fields write straight into the keyed states. The name field uses a
                    // callback object, and the other two use lambdas.
                    OutlinedTextField(value = editName.value, onValueChange = EditNameCallback(editName), label = { Text("名称") })
                    OutlinedTextField(value = editUrl.value, onValueChange = { editUrl.value = it }, label = { Text("Base URL") })
                    OutlinedTextField(value = editKey.value, onValueChange = { editKey.value = it }, label = { Text("API Key") })
                }
            },
            confirmButton = {
                TextButton(onClick = SaveProviderAction(provider, onUpdate, editName, editUrl, editKey, showEditDialog)) { Text("保存") }
            },
            dismissButton = { TextButton(onClick = DismissEditDialogAction(showEditDialog)) { Text("取消") } },
        )
    }

    // modelName is remembered inside this if, so it leaves the composition when the dialog closes.
    // Each time the dialog opens, the name starts empty.
    if (showAddModelDialog.value) {
        var modelName by remember { mutableStateOf("") }
        // On confirm, a blank name is ignored and any other name is trimmed, so "  extra " becomes
        // ModelConfig("extra"). The dialog closes in both cases.
        AlertDialog(
            onDismissRequest = { showAddModelDialog.value = false },
            title = { Text("添加模型") },
            text = { OutlinedTextField(value = modelName, onValueChange = { modelName = it }, label = { Text("模型名称") }) },
            confirmButton = {
                TextButton(onClick = {
                    if (modelName.isNotBlank()) onUpdate(provider.copy(models = (provider.models + ModelConfig(modelName.trim())).toMutableList()))
                    showAddModelDialog.value = false
                }) { Text("添加") }
            },
            dismissButton = { TextButton(onClick = { showAddModelDialog.value = false }) { Text("取消") } },
        )
    }
}
