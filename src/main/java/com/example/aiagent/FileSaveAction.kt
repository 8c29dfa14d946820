/*
 * Reads the shared file-content state when the coroutine runs, puts a fixed instruction in front
 * of it, and appends it to the shared list as a "user" Message.
 */
package com.example.aiagent

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Hands the opened file's content to the chat and closes the content dialog
internal class FileSaveAction(
    private val scope: CoroutineScope,
    private val context: Context,
    private val messages: MutableList<Message>,
    private val fileContent: MutableState<String>,
    private val showContent: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            Toast.makeText(context, "神经网络开始解读，将以对话的形式呈现", Toast.LENGTH_SHORT).show()
            messages.add(Message("user", "请分析以下文件内容：\n" + fileContent.value))
        }
        // This line does not wait for the launched block, so the view closes whether or not the
        // message has been added yet.
        showContent.value = false
    }
}
