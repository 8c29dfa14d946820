/*
 * Handles a tap on one file-browser entry. A directory is passed synchronously to
 * setFileCurrentDir as the new current directory. Any other file is processed in a coroutine
 * launched on the given scope. An APK is analyzed and the result is appended to the shared message
 * list. Any other file is read whole into fileContent before showContent is updated, so the text
 * is already stored when the flag changes.
 */
package com.example.aiagent

import android.content.Context
import androidx.compose.runtime.MutableState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FileEntryClick(
    private val file: File,
    private val scope: CoroutineScope,
    private val currentDir: MutableState<File>,
    private val context: Context,
    private val messages: MutableList<Message>,
    private val fileContent: MutableState<String>,
    private val showContent: MutableState<Boolean>,
) : () -> Unit {
    override operator fun invoke() {
        if (file.isDirectory) {
            setFileCurrentDir(currentDir, file)
        } else {
            // The extension match is a plain case-sensitive suffix check on the file name.
            if (file.name.endsWith(LiveLiterals.MainActivityKt.apkExtension)) {
                scope.launch {
                    val analysis = ApkAnalyzer.analyze(file, context)
                    messages.add(
                        Message(
                            LiveLiterals.MainActivityKt.analysisRole,
                            analysis,
                        ),
                    )
                }
            } else {
                scope.launch {
                    val content = FileManager.readLargeFile(file)
                    setFileContent(fileContent, content)
                    setFileShowContent(
                        showContent,
                        LiveLiterals.MainActivityKt.showContentFlag,
                    )
                }
            }
        }
    }
}
