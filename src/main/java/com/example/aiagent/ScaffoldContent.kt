/*
 * Renders the body of a Compose scaffold: a centred loading spinner, or one of four screens chosen
 * by the selected tab. The class keeps the shared mutable states handed in by the activity and
 * reads them on each composition, so a change to isLoading or selectedTab redraws this content.
 * Screens get the current values along with handler objects that are built from the activity and
 * those same state holders.
 */
package com.example.aiagent

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.io.File

/**
 * Holds no state of its own. Every field is a reference to state or objects owned by the caller,
 * so each screen reads from the same holders.
 */
class ScaffoldContent(
    private val messages: SnapshotStateList<Message>,
    private val context: Context,
    private val activity: MainActivity,
    private val isLoading: MutableState<Boolean>,
    private val selectedTab: MutableState<Int>,
    private val providers: MutableState<List<ProviderConfig>>,
    private val activeModelId: MutableState<String>,
    private val searchBaseUrlState: MutableState<String>,
    private val workspace: MutableState<File?>,
    private val workspacePath: MutableState<String>,
) {
    /**
     * Called like a function with the scaffold's inner padding, which is applied to the outer Box
     * so content is not drawn under the bars.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        Box(
            modifier = Modifier.padding(padding),
            contentAlignment = Alignment.TopStart
        ) {
            // Branches are checked in order, so loading hides every tab. If selectedTab matches no
            // branch, the Box stays empty.
            when {
                isLoading.value -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
                // Compares the tab index against a value returned by a getter on
                // `LiveLiterals$MainActivityKt`, not against an inline constant.
                selectedTab.value == `LiveLiterals$MainActivityKt`.`Int$arg_1$call_EQEQ$cond$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() -> {
                    ChatScreen(
                        providers = providers.value,
                        selectedModelId = activeModelId.value,
                        onModelSelected = ActiveModelSwitchHandler(activity, activeModelId),
                        messages = messages,
                        searchBaseUrl = searchBaseUrlState.value,
                    )
                }
                selectedTab.value == `LiveLiterals$MainActivityKt`.`Int$arg_1$call_EQEQ$cond_1$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() -> {
                    // When no workspace is set, this falls back to a File under context.filesDir.
                    // Building the File only forms a path and does not create the directory.
                    FileScreen(
                        workspaceDir = workspace.value ?: File(context.filesDir, `LiveLiterals$MainActivityKt`.`String$arg_1$call_$init$$branch$when$arg_0$call_FileScreen$branch_1$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`()),
                        messages = messages,
                    )
                }
                selectedTab.value == `LiveLiterals$MainActivityKt`.`Int$arg_1$call_EQEQ$cond_2$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() -> {
                    // The terminal only receives the activity's dataStoreManager and none of the
                    // shared states.
                    TerminalScreen(dataStoreManager = activity.dataStoreManager)
                }
                selectedTab.value == `LiveLiterals$MainActivityKt`.`Int$arg_1$call_EQEQ$cond_3$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() -> {
                    // A new instance of each handler object is built every time this branch
                    // recomposes.
                    SettingsScreen(
                        providers = providers.value,
                        onProvidersChanged = ProvidersChangeHandler(activity, providers),
                        activeModelId = activeModelId.value,
                        onModelChanged = ActiveModelSaveHandler(activity, activeModelId),
                        workspacePath = workspacePath.value,
                        onWorkspacePathChanged = WorkspacePathChangeHandler(activity, workspacePath, context, workspace),
                        onBack = OpenDirectoryPickerAction(activity),
                        onResetData = ProvidersRestoreAction(activity, providers),
                        searchBaseUrl = searchBaseUrlState.value,
                        onSearchUrlChanged = SearchBaseUrlListener(activity, searchBaseUrlState),
                    )
                }
            }
        }
    }
}
