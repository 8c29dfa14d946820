/*
 * Restores the saved provider settings from DataStore into the Compose state the UI shows, then
 * shows a short toast saying whether it worked. The work runs in the activity's lifecycle scope,
 * so it is cancelled if the activity is destroyed.
 */
package com.example.aiagent

import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

// 提供商恢复动作：从 DataStore 恢复到 UI 状态
class ProvidersRestoreAction(
    private val activity: MainActivity,
    private val providers: MutableState<List<ProviderConfig>>
) : () -> Unit {
    override fun invoke() {
        activity.lifecycleScope.launch {
            // The list is read back only after restoreProviders reports success.
            val ok = activity.dataStoreManager.restoreProviders()
            if (ok) {
                val restored = activity.dataStoreManager.loadProviders()
                providers.value = restored
                Toast.makeText(activity, `LiveLiterals$MainActivityKt`.`String$arg_1$call_makeText$$this$call_show$branch$if$fun_$anonymous$$arg_2$call_launch$fun_$anonymous$$arg_7$call_SettingsScreen$branch_3$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`(), Toast.LENGTH_SHORT).show()
            } else {
                // On failure, providers keeps its current value and only the failure toast is
                // shown.
                Toast.makeText(activity, `LiveLiterals$MainActivityKt`.`String$arg_1$call_makeText$$this$call_show$else$if$fun_$anonymous$$arg_2$call_launch$fun_$anonymous$$arg_7$call_SettingsScreen$branch_3$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`(), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
