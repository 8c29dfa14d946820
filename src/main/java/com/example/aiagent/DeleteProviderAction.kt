/*
 * Callable that confirms deleting one provider through a platform dialog before it runs the
 * removal callback.
 */
package com.example.aiagent

import android.app.AlertDialog
import android.content.Context

// Asks for confirmation before removing the provider
internal class DeleteProviderAction(
    private val context: Context,
    private val provider: ProviderConfig,
    private val onDelete: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Each call shows a new dialog; only the positive button calls onDelete, and the negative
        // button just closes it.
        AlertDialog.Builder(context)
            .setTitle("确认删除")
            .setMessage("删除供应商 ${provider.name}？")
            .setPositiveButton("删除") { _, _ -> onDelete() }
            .setNegativeButton("取消", null)
            .show()
    }
}
