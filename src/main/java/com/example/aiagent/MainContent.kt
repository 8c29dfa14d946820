package com.example.aiagent

import android.content.Context
import android.os.Environment
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.io.File

/** Hands MainActivity's values to the root screen as states that follow them when they change. */
@Composable
fun MainContent(
    context: Context,
    activity: MainActivity,
    isLoadingState: Boolean,
    providers: List<ProviderConfig>,
    activeModelId: String?,
    searchBaseUrlState: MutableState<String>,
    workspaceDir: File?,
    workspaceDirPath: String,
) {
    // Each state is set back to MainActivity's value whenever that value changes, so a screen's
    // own change lasts only until then.
    val isLoading = followed(isLoadingState)
    val providersState = followed(providers)
    val activeModel = followed(activeModelId ?: "")
    val workspace = followed(workspaceDir)
    val workspacePath = followed(workspaceDirPath)
    // Replaced on every recomposition, so the handler always holds the states of this composition;
    // loadPickedDirectory goes through it too.
    activity.workspacePathChanged = WorkspacePathChangeHandler(activity, workspacePath, context, workspace)
    OnCreateScaffoldContent(context, activity, isLoading, providersState, activeModel, searchBaseUrlState, workspace, workspacePath)()
}

/** A state that screens may set, started anew whenever MainActivity's value changes. */
@Composable
private fun <T> followed(value: T): MutableState<T> = remember(value) { mutableStateOf(value) }

/** The bottom tab bar; a tap selects the tab. */
@Composable
fun MainActivityTabs(tabs: List<String>, selectedTab: MutableState<Int>) {
    TabRow(selectedTabIndex = selectedTab.value) {
        tabs.forEachIndexed { index, title ->
            Tab(selected = selectedTab.value == index, onClick = { selectedTab.value = index }, text = { Text(title) })
        }
    }
}

/** The default workspace, Download/Workspace under the external storage root. */
suspend fun ensureDefaultWorkspace(context: Context): File =
    FileManager.initializeWorkspace(context, File(Environment.getExternalStorageDirectory(), "Download/Workspace").absolutePath)

/** The picked folder becomes the workspace the way a path applied in Settings does. */
fun loadPickedDirectory(activity: MainActivity, path: String) = activity.workspacePathChanged(path)

/**
 * On low memory this drops the cached providers and, with the flag set true, deletes the cache
 * files.
 */
fun clearLowMemoryCache(activity: MainActivity) =
    activity.dataStoreManager.clearCache(LiveLiterals.MainActivityKt.clearCacheOnLowMemory())
