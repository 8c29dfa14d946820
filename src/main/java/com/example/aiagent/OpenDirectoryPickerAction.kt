/*
 * Opens the system folder picker (Storage Access Framework) through the activity's
 * directoryPickerLauncher.
 */
package com.example.aiagent

import android.content.Intent

// 选择目录动作：启动 SAF 目录选择器
class OpenDirectoryPickerAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        activity.directoryPickerLauncher.launch(intent)
    }
}
