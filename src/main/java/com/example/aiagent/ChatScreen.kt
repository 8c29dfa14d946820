/*
 * Shows the chat tab: a model picker, a web-search switch, the message list and an input row. The
 * send button never calls the model itself; it only appends a user message to the shared messages
 * list. A LaunchedEffect keyed on the list size and on the active model sees an unanswered user
 * message at the end and launches sendChatMessage. The isLoading state, set here and handed to
 * that call, blocks a second send and disables the button while it is true.
 */
package com.example.aiagent

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

fun chatScreenSearchMode(searchMode: MutableState<Boolean>): Boolean = searchMode.value

/**
 * ChatScreen sets this to true before each send; while it stays true, the button is disabled and
 * the effect below skips every new message.
 */
fun setChatScreenLoading(isLoading: MutableState<Boolean>, loading: Boolean) {
    isLoading.value = loading
}

@Composable
fun ChatScreen(
    providers: List<ProviderConfig>,
    selectedModelId: String,
    onModelSelected: (String) -> Unit,
    messages: SnapshotStateList<Message>,
    searchBaseUrl: String,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val searchMode = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    var input by remember { mutableStateOf("") }
    var showModels by remember { mutableStateOf(false) }
    // This is the first provider that lists a model whose id equals selectedModelId, paired with
    // that model. It is null when no provider lists the id, e.g. when the saved id is empty.
    val active = providers.firstNotNullOfOrNull { p -> p.models.find { it.id == selectedModelId }?.let { p to it } }

    // A user message with no reply yet, typed here or handed over by the Files tab, is sent.
    LaunchedEffect(messages.size, active) {
        val last = messages.lastOrNull()
        // The effect returns when the list is empty, when the last message is not a user message
        // or when a send is running, so the assistant reply it adds later does not start another
        // send.
        if (last?.role != LiveLiterals.MainActivityKt.userRole || isLoading.value) return@LaunchedEffect
        // Without an active model, the message stays unanswered; active is a key, so picking a
        // model later reruns this effect and sends it.
        if (active == null) {
            Toast.makeText(context, "请先在设置中选择模型", Toast.LENGTH_SHORT).show()
            return@LaunchedEffect
        }
        // The flag is set before launching, so a rerun of this effect before the coroutine starts
        // sees it and does not send the same message twice.
        setChatScreenLoading(isLoading, true)
        // The send runs in the composition's scope, not the effect's own, so it is not cancelled
        // when the effect restarts because the reply changes messages.size.
        scope.launch { sendChatMessage(last.content, searchBaseUrl, messages, active.first, active.second, searchMode, isLoading) }
    }

    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box {
                TextButton(onClick = { showModels = true }) { Text(active?.second?.name ?: "选择模型") }
                DropdownMenu(expanded = showModels, onDismissRequest = { showModels = false }) {
                    // Each model of every provider gets one entry, labelled with the provider and
                    // model names; the handler built by SelectModelAction is invoked at once on
                    // click, then the menu closes.
                    providers.forEach { provider ->
                        provider.models.forEach { model ->
                            DropdownMenuItem(
                                text = { Text("${provider.name} / ${model.name}") },
                                onClick = {
                                    SelectModelAction(onModelSelected, model)()
                                    showModels = false
                                },
                            )
                        }
                    }
                }
            }
            Spacer(Modifier.weight(1f))
            Text("联网搜索")
            Switch(checked = searchMode.value, onCheckedChange = { searchMode.value = it })
        }
        // Each row below is drawn by calling this value with the row's item scope and index.
        val items = ChatItemContent(messages)
        LazyColumn(Modifier.weight(1f)) {
            items(messages.size) { index -> items(this, index) }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(value = input, onValueChange = { input = it }, modifier = Modifier.weight(1f), placeholder = { Text("输入消息") })
            if (isLoading.value) CircularProgressIndicator(Modifier.size(24.dp))
            // Blank input is ignored. Without a model, a toast appears and the text stays in the
            // field, so nothing typed is lost.
            Button(
                enabled = !isLoading.value,
                onClick = {
                    if (input.isBlank()) return@Button
                    if (active == null) {
                        Toast.makeText(context, "请先在设置中选择模型", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    messages.add(Message(LiveLiterals.MainActivityKt.userRole, input))
                    input = ""
                },
            ) { Text("发送") }
        }
    }
}

/**
 * Draws one bubble: a small label chosen by isUser, then the message text.
 */
@Composable
fun ChatBubbleContent(isUser: Boolean, msg: Message) {
    Column(Modifier.padding(12.dp)) {
        Text(if (isUser) "我" else "AI", style = MaterialTheme.typography.labelSmall)
        Text(msg.content, style = MaterialTheme.typography.bodyMedium)
    }
}
