/*
 * Shows the file tab for a workspace folder: the current path, an up button, a create button and
 * the folder's entries, plus one dialog for creating an entry and one for viewing text. The
 * screen's state lives in MutableState holders created here and passed to FileItemContent and to
 * the action classes, which may change them; the setter functions below change them from plain
 * code. The view dialog shows whatever fileContent holds while showContent is true, and its
 * confirm button hands that state and the shared messages list to FileSaveAction.
 */
package com.example.aiagent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import java.io.File

/**
 * Setting this changes a key of the remembered file list, so the new folder's entries are listed
 * on the next composition.
 */
fun setFileCurrentDir(currentDir: MutableState<File>, dir: File) {
    currentDir.value = dir
}

fun setFileContent(fileContent: MutableState<String>, content: String) {
    fileContent.value = content
}

fun setFileShowContent(showContent: MutableState<Boolean>, show: Boolean) {
    showContent.value = show
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FileScreen(workspaceDir: File, messages: SnapshotStateList<Message>) {
    val context = LocalContext.current
    // The activity's scope, so an analysis or a read still ends after the user leaves the tab.
    val scope = LocalLifecycleOwner.current.lifecycleScope
    // The state is keyed on workspaceDir, so a new workspace resets browsing to its root, while
    // the position inside one workspace survives recomposition.
    val currentDir = remember(workspaceDir) { mutableStateOf(workspaceDir) }
    val fileContent = remember { mutableStateOf("") }
    val showContent = remember { mutableStateOf(false) }
    val showCreateDialog = remember { mutableStateOf(false) }
    val createName = remember { mutableStateOf("") }
    val isFolder = remember { mutableStateOf(false) }
    // Listed again when the folder changes or the create dialog closes, so new entries show.
    val files = remember(currentDir.value, showCreateDialog.value) { FileManager.listFiles(currentDir.value) }
    val itemContent = FileItemContent(files, scope, currentDir, context, messages, fileContent, showContent)

    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Text(currentDir.value.absolutePath, style = MaterialTheme.typography.bodySmall)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            val parent = FileManager.getParent(currentDir.value)
            // The button is disabled whenever getParent gives null, so an enabled click always has
            // the parent found in the same composition.
            Button(enabled = parent != null, onClick = { setFileCurrentDir(currentDir, parent!!) }) { Text("上一级") }
            Button(onClick = { showCreateDialog.value = true }) { Text("新建") }
        }
        LazyColumn(Modifier.weight(1f)) {
            // Rows are drawn by index from the files list computed above; with brings Content into
            // scope.
            items(files.size) { index -> with(itemContent) { Content(index) } }
        }
    }

    if (showCreateDialog.value) {
        // Tapping outside and the cancel button both close through HideCreateDialog; closing
        // changes the key of the file list, so it is listed again.
        AlertDialog(
            onDismissRequest = HideCreateDialog(showCreateDialog),
            title = { Text("新建") },
            text = {
                Column {
                    OutlinedTextField(value = createName.value, onValueChange = CreateNameCallback(createName), label = { Text("名称") })
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The two chips form one choice: the file chip is selected while isFolder
                        // is false, and the folder chip while it is true.
                        FilterChip(selected = !isFolder.value, onClick = FilterChipFolderOne(isFolder), label = { Text("文件") })
                        FilterChip(selected = isFolder.value, onClick = FilterChipFolderTwo(isFolder), label = { Text("文件夹") })
                    }
                }
            },
            confirmButton = {
                TextButton(onClick = CreateItemAction(scope, createName, isFolder, currentDir, showCreateDialog)) { Text("创建") }
            },
            dismissButton = { TextButton(onClick = HideCreateDialog(showCreateDialog)) { Text("取消") } },
        )
    }

    // The text scrolls inside the dialog; tapping outside and the close button both hide it
    // through ContentHideAction.
    if (showContent.value) {
        AlertDialog(
            onDismissRequest = ContentHideAction(showContent),
            title = { Text("文件内容") },
            text = { Text(fileContent.value, Modifier.verticalScroll(rememberScrollState())) },
            confirmButton = {
                TextButton(onClick = FileSaveAction(scope, context, messages, fileContent, showContent)) { Text("发送到对话") }
            },
            dismissButton = { TextButton(onClick = ContentHideAction(showContent)) { Text("关闭") } },
        )
    }
}
