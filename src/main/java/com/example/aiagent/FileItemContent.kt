/*
 * Draws one row of a lazy file list for the File at a given index and gives it a click handler
 * built from shared state. The class holds the list and the mutable states, so every row's
 * FileEntryClick gets the same scope, directory, messages and content flags; what a click does is
 * decided in FileEntryClick. Content is an extension on LazyItemScope, so it can only be called
 * inside a lazy list item.
 */
package com.example.aiagent

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.List as ListIcon
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.CoroutineScope

class FileItemContent(
    private val items: List<File>,
    private val scope: CoroutineScope,
    private val currentDir: MutableState<File>,
    private val context: Context,
    private val messages: MutableList<Message>,
    private val fileContent: MutableState<String>,
    private val showContent: MutableState<Boolean>,
) {
    // One list row: icon, name, then child count for folders or size for files.
    @Composable
    fun LazyItemScope.Content(idx: Int) {
        // idx must lie within items' bounds; an index past the end throws.
        val file = items[idx]
        Row(
            Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = FileEntryClick(file, scope, currentDir, context, messages, fileContent, showContent)
                )
                .padding(LiveLiterals.MainActivityKt.itemPaddingDp.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(LiveLiterals.MainActivityKt.spacingDp.dp)
        ) {
            Icon(
                if (file.isDirectory) Icons.Default.Create else Icons.Default.ListIcon,
                contentDescription = null,
                tint = if (file.isDirectory) Color(LiveLiterals.MainActivityKt.colorDirTint) else MaterialTheme.colorScheme.primary
            )
            Text(file.name, style = MaterialTheme.typography.bodyMedium)
            // The weighted spacer takes the free width and pushes the count or size to the row's
            // end.
            Spacer(Modifier.weight(LiveLiterals.MainActivityKt.weightValue))
            // listFiles() returns null for a directory that can't be listed, so a fixed literal
            // stands in for the count; a file's length() in bytes is divided by a constant before
            // its suffix is added.
            Text(
                if (file.isDirectory) "${file.listFiles()?.size ?: LiveLiterals.MainActivityKt.nullFileCount}${LiveLiterals.MainActivityKt.countSuffix}"
                else "${file.length() / LiveLiterals.MainActivityKt.sizeDivisor}${LiveLiterals.MainActivityKt.sizeSuffix}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Each row ends with a divider, the last one included.
        Divider()
    }
}
