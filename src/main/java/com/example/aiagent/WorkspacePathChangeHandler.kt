/*
 * Updates the path state at once, then, in the activity's scope, saves the path and resolves it to
 * a workspace directory.
 */
package com.example.aiagent

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import java.io.File
import kotlinx.coroutines.launch

// 工作目录路径变更处理器：保存新路径并初始化工作目录
class WorkspacePathChangeHandler(
    private val activity: MainActivity,
    private val workspacePath: MutableState<String>,
    private val context: Context,
    private val workspace: MutableState<File?>
) : (String) -> Unit {
    override fun invoke(newPath: String) {
        workspacePath.value = newPath
        activity.lifecycleScope.launch {
            activity.dataStoreManager.saveWorkspacePath(newPath)
            // workspace changes only after the save finishes, so it briefly lags behind
            // workspacePath.
            val dir = FileManager.initializeWorkspace(context, newPath)
            workspace.value = dir
        }
    }
}
