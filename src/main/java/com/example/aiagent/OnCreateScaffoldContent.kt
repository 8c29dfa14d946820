/*
 * Builds the activity's root Compose UI by wrapping everything in a Scaffold, putting
 * MainActivityTabs in the bottom bar and handing the body to ScaffoldContent. The class only holds
 * the activity's shared state holders and passes them through unchanged. It adds two states of its
 * own: the selected tab index and the message list.
 */
package com.example.aiagent

import android.content.Context
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.io.File

/** Root screen of the activity: a scaffold with a tab bar at the bottom and the selected tab's content. */
internal class OnCreateScaffoldContent(
  private val context: Context,
  private val activity: MainActivity,
  private val isLoading: MutableState<Boolean>,
  private val providers: MutableState<List<ProviderConfig>>,
  private val activeModelId: MutableState<String>,
  private val searchBaseUrlState: MutableState<String>,
  private val workspace: MutableState<File?>,
  private val workspacePath: MutableState<String>
) {
  @Composable
  operator fun invoke() {
    // remember keeps this index across recompositions, and the same MutableState goes to both the
    // bar and the content so they share one selection.
    val selectedTab = remember { mutableStateOf(selectedTabInitial()) }
    // List order sets each title's index, so tab0 pairs with index 0; the list is rebuilt on every
    // recomposition.
    val tabs = listOf(tab0(), tab1(), tab2(), tab3())
    // Messages live in this composition, so they are cleared whenever the screen leaves it.
    val messages = remember { mutableStateListOf<Message>() }
    // The content lambda builds ScaffoldContent from the shared states, then calls the result with
    // the PaddingValues `it` that Scaffold supplies.
    Scaffold(
      bottomBar = {
        MainActivityTabs(tabs, selectedTab)
      },
      content = { ScaffoldContent(messages, context, activity, isLoading, selectedTab, providers, activeModelId, searchBaseUrlState, workspace, workspacePath)(it) },
    )
  }
}

/**
 * Called only inside remember, so it is read on first composition only.
 */
private fun selectedTabInitial(): Int =
  `LiveLiterals$MainActivityKt`.`Int$arg_0$call_mutableStateOf$fun_$anonymous$$arg_0$call_remember$val_selectedTab$delegate$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`()

/**
 * Each of tab0 through tab3 returns one tab title from its matching accessor.
 */
private fun tab0(): String =
  `LiveLiterals$MainActivityKt`.`String$0$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`()

private fun tab1(): String =
  `LiveLiterals$MainActivityKt`.`String$1$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`()

private fun tab2(): String =
  `LiveLiterals$MainActivityKt`.`String$2$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`()

private fun tab3(): String =
  `LiveLiterals$MainActivityKt`.`String$3$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`()
