/*
 * A simple shell screen. A single-line field holds the command, and a monospace text shows all
 * output so far. Pressing Run captures and clears the field. It then reads the workspace path from
 * DataStore again for every run and runs the line through runCommand on the IO dispatcher. Each
 * result is appended after an echo of the command. Every change to the output scrolls the view to
 * the bottom.
 */
package com.example.aiagent

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A plain terminal: each command runs with sh -c in the workspace folder. */
@Composable
fun TerminalScreen(dataStoreManager: DataStoreManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val scroll = rememberScrollState()
    var command by remember { mutableStateOf("") }
    var output by remember { mutableStateOf("") }
    // Keyed on output, so each append restarts the effect and scrolls to the new maxValue.
    LaunchedEffect(output) { scroll.animateScrollTo(scroll.maxValue) }

    Column(Modifier.fillMaxSize().padding(8.dp)) {
        Text(output, Modifier.weight(1f).fillMaxWidth().verticalScroll(scroll), fontFamily = FontFamily.Monospace)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(value = command, onValueChange = { command = it }, modifier = Modifier.weight(1f), singleLine = true, placeholder = { Text("命令") })
            Button(onClick = {
                val line = command
                if (line.isBlank()) return@Button
                command = ""
                scope.launch {
                    // Read on every run, so a new workspace applies to the next command. With no
                    // stored path, the app's files folder is used.
                    val dir = dataStoreManager.workspacePath.first()?.let(::File) ?: context.filesDir
                    output += "$ $line\n" + runCommand(line, dir)
                }
            }) { Text("运行") }
        }
    }
}

private suspend fun runCommand(line: String, dir: File): String = withContext(Dispatchers.IO) {
    try {
        // redirectErrorStream merges stderr into stdout, so one read returns both streams in the
        // order they were written.
        val process = ProcessBuilder("sh", "-c", line).directory(dir).redirectErrorStream(true).start()
        // Reads until the process closes its output, before waitFor, so a full pipe cannot stop
        // the process from finishing.
        val text = process.inputStream.bufferedReader().readText()
        val code = process.waitFor()
        // Only a nonzero exit adds a marker, for example "[退出码 1]" after the text.
        text + if (code != 0) "[退出码 $code]\n" else ""
    } catch (e: Exception) {
        "错误: ${e.message}\n"
    }
}
