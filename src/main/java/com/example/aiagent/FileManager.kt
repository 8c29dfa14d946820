/*
 * Provides file operations for a workspace directory: listing, creating, renaming, deleting and
 * formatting sizes. The suspend helpers run on the IO dispatcher. Before a file is overwritten or
 * deleted, they copy it into a sibling ".ai_backup" folder, keeping the five newest backups per
 * file name. Large files are read with truncation. Workspace resolution falls back to app-internal
 * storage when the requested folder cannot be created or used.
 */
package com.example.aiagent

import android.content.Context
import android.os.Environment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale

object FileManager {
    fun listFiles(dir: File): List<File> {
        // listFiles() returns null when dir is not a directory or cannot be read, which yields an
        // empty list; names sort case-sensitively.
        return dir.listFiles()?.sortedBy { it.name } ?: emptyList()
    }

    fun createFile(parent: File, name: String): File {
        val f = File(parent, name)
        // The boolean from createNewFile is ignored, so an existing file is returned untouched.
        f.createNewFile()
        return f
    }

    fun createFolder(parent: File, name: String): File {
        val d = File(parent, name)
        // mkdirs also creates missing parents; its failure is not reported to the caller.
        d.mkdirs()
        return d
    }

    fun writeText(file: File, content: String) {
        file.writeText(content)
    }

    /**
     * Deletes directory contents depth-first and returns false if any entry survives, possibly
     * after removing others.
     */
    fun delete(file: File): Boolean = file.deleteRecursively()

    fun rename(file: File, newName: String): Boolean {
        val target = File(file.parentFile, newName)
        return file.renameTo(target)
    }

    fun getParent(dir: File) = dir.parentFile

    fun formatFileSize(bytes: Long): String = when {
        bytes < 1024 -> "$bytes B"
        // Locale.ROOT keeps a dot decimal separator; for example, 1536 bytes gives 1536 / 1024.0 =
        // 1.5, shown as "1.5 KB".
        bytes < 1024 * 1024 -> String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0)
        bytes < 1024L * 1024 * 1024 -> String.format(Locale.ROOT, "%.1f MB", bytes / (1024.0 * 1024))
        else -> String.format(Locale.ROOT, "%.1f GB", bytes / (1024.0 * 1024 * 1024))
    }

    // 寫入檔案時自動備份
    suspend fun writeFileWithBackup(file: File, content: String): Boolean = withContext(Dispatchers.IO) {
        try {
            // 如果檔案已存在，先建立備份
            if (file.exists()) {
                val backupDir = File(file.parentFile, ".ai_backup")
                if (!backupDir.exists()) backupDir.mkdirs()

                // The name is keyed by milliseconds, so two writes in the same millisecond reuse
                // one backup name, which overwrite = true permits.
                val timestamp = System.currentTimeMillis()
                val backupFile = File(backupDir, "${file.name}_$timestamp.bak")
                file.copyTo(backupFile, overwrite = true)

                // 只保留最後 5 個版本
                val backups = backupDir.listFiles()
                    ?.filter { it.name.matches(Regex(Regex.escape(file.name) + "_(deleted_)?\\d+\\.bak")) }
                    ?.sortedByDescending { it.lastModified() }
                // The escaped file name makes dots literal, and the pattern counts both write and
                // delete backups; sorted newest first, everything after the fifth is removed.
                if (backups != null && backups.size > 5) {
                    backups.drop(5).forEach { it.delete() }
                }
            }

            // 寫入新內容
            file.writeText(content)
            // Any exception, including one during backup or pruning, returns false and may leave
            // the file unwritten.
            true
        } catch (e: Exception) {
            false
        }
    }

    // 刪除檔案前先建立備份
    suspend fun deleteWithBackup(file: File): Boolean = withContext(Dispatchers.IO) {
        try {
            // 建立備份後再刪除
            val backupDir = File(file.parentFile, ".ai_backup")
            if (!backupDir.exists()) backupDir.mkdirs()

            val timestamp = System.currentTimeMillis()
            val backupFile = File(backupDir, "${file.name}_deleted_$timestamp.bak")
            // Only regular files get a "deleted_" backup, which later pruning in
            // writeFileWithBackup also counts; directories are deleted without a copy.
            if (file.isFile) {
                file.copyTo(backupFile, overwrite = true)
            }

            file.deleteRecursively()
        } catch (e: Exception) {
            false
        }
    }

    // 讀取大檔案(超過 30000 字元)
    suspend fun readLargeFile(file: File): String = withContext(Dispatchers.IO) {
        // Truncation applies only above 1048576 bytes and 30000 characters; a 2 MB file of 500000
        // characters returns its first 30000 characters inside a header and size summary, though
        // the whole text is still read into memory.
        if (file.length() > 1024 * 1024) { // 超過 1MB
            val limit = 30000
            val text = file.readText()
            if (text.length > limit) {
                "━━━━━━━━━━━━━━━━━━━━\n⚠️ 檔案過大\n━━━━━━━━━━━━━━━━━━━━\n\n" +
                "此檔案超過 1MB，建議使用其他方式查看。\n" +
                "已載入前 ${limit} 字元:\n\n" +
                text.take(limit) + "...\n\n" +
                "━━━━━━━━━━━━━━━━━━━━\n" +
                "📊 檔案資訊:\n" +
                "• 大小: ${formatFileSize(file.length())}\n" +
                "• 總字數: ${text.length}\n" +
                "━━━━━━━━━━━━━━━━━━━━"
            } else {
                text
            }
        } else {
            // Files up to 1 MB are returned in full whatever their character count.
            file.readText()
        }
    }

    /**
     * 初始化或重設工作區目錄
     * @param context Context
     * @param path 指定路徑,空白時使用預設路徑
     * @return File 指向有效的工作區目錄
     */
    suspend fun initializeWorkspace(context: Context, path: String): File = withContext(Dispatchers.IO) {
        val workspaceDir = if (path.isBlank()) {
            File(Environment.getExternalStorageDirectory(), "AIAgent")
        } else {
            File(path)
        }

        // 確保目錄存在,若無法建立則使用內部儲存
        if (!workspaceDir.exists()) {
            // If mkdirs fails, the app's filesDir "AIAgent" folder is used; that folder's own
            // mkdirs result is not checked.
            val created = workspaceDir.mkdirs()
            if (!created) {
                // 無法建立指定或預設目錄,改用 app 內部儲存
                val fallbackDir = File(context.filesDir, "AIAgent")
                fallbackDir.mkdirs()
                return@withContext fallbackDir
            }
        }

        // 確認目錄可用(可讀可寫)
        if (!workspaceDir.canRead() || !workspaceDir.canWrite()) {
            // An existing but unreadable or unwritable directory falls back the same way.
            val fallbackDir = File(context.filesDir, "AIAgent")
            fallbackDir.mkdirs()
            return@withContext fallbackDir
        }

        workspaceDir
    }
}
