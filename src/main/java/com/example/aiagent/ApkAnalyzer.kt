/*
 * Builds a plain-text report on an APK file from two sources: the names of its zip entries and the
 * package info the platform parses from the same archive. Both reads run on the IO dispatcher. Any
 * exception from either read, such as a file that is not a zip, becomes a one-line failure text
 * with the exception message instead of being thrown.
 */
package com.example.aiagent

import android.content.Context
import android.content.pm.PackageManager
import java.io.File
import java.util.zip.ZipFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ApkAnalyzer {
    /** Describes the APK: package, version, permissions, activities and what its zip holds. */
    suspend fun analyze(file: File, context: Context): String = withContext(Dispatchers.IO) {
        try {
            // Only entry names are kept, and the zip is closed before the package manager opens
            // the file.
            val entries = ZipFile(file).use { zip -> zip.entries().toList().map { it.name } }
            // This is null for an archive the platform cannot parse; every line below then shows a
            // placeholder or a count of 0, while the zip listing still prints.
            val info = context.packageManager.getPackageArchiveInfo(
                file.absolutePath,
                PackageManager.GET_PERMISSIONS or PackageManager.GET_ACTIVITIES,
            )
            val dexFiles = entries.filter { it.endsWith(".dex") }
            // Only .so files under lib/ are counted, e.g. lib/arm64-v8a/libx.so; a .so file
            // elsewhere is left out.
            val nativeLibs = entries.filter { it.startsWith("lib/") && it.endsWith(".so") }
            buildString {
                appendLine("APK 分析: ${file.name}")
                appendLine("大小: ${FileManager.formatFileSize(file.length())}")
                appendLine("包名: ${info?.packageName ?: "无法解析"}")
                appendLine("版本: ${info?.versionName ?: "未知"} (${info?.longVersionCode ?: "-"})")
                appendLine("权限 (${info?.requestedPermissions?.size ?: 0}):")
                info?.requestedPermissions?.forEach { appendLine("  $it") }
                appendLine("Activity (${info?.activities?.size ?: 0}):")
                info?.activities?.forEach { appendLine("  ${it.name}") }
                appendLine("DEX 文件 (${dexFiles.size}): ${dexFiles.joinToString()}")
                appendLine("原生库 (${nativeLibs.size}): ${nativeLibs.joinToString()}")
                // append, not appendLine, so the report ends without a trailing newline.
                append("文件总数: ${entries.size}")
            }
        } catch (e: Exception) {
            "APK 分析失败 (${file.name}): ${e.message}"
        }
    }
}
