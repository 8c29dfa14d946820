/*
 * The activity installs a crash handler, asks for storage access and hooks memory-pressure
 * callbacks, then renders MainContent inside a Material theme. On first composition it restores
 * the saved workspace folder from DataStoreManager. If none is saved, or the saved path is no
 * longer a directory, it falls back to a default workspace. It then streams providers and the
 * active model id into Compose state. Loading ends only after the active model id emits and a
 * non-blank search base URL has been read; a folder picked through directoryPickerLauncher is
 * turned into a path and passed to loadPickedDirectory.
 */
package com.example.aiagent

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.io.File

class MainActivity : ComponentActivity(), ComponentCallbacks2 {

    /**
     * Assigned in onCreate right after super.onCreate, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dataStoreManager: DataStoreManager
    /**
     * Read only once, when the composition remembers searchBaseUrlState, so later writes through
     * setSearchBaseUrl do not reach the screen.
     */
    private var searchBaseUrl by mutableStateOf("https://quark.sm.cn/s?q=")

    // Set by MainContent to its Settings workspace handler, so a picked folder updates the screens
    internal var workspacePathChanged: (String) -> Unit = {}

    // 目录选择器
    val directoryPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The chosen folder arrives as the result intent's data URI; if the intent or the URI
            // is null, nothing happens and no toast is shown.
            result.data?.data?.let { uri ->
                try {
                    // Returns null, a fallback path, or an absolute path built under the storage
                    // root; only null or blank results go to the failure toast.
                    val path = getPathFromUri(uri)
                    if (!path.isNullOrBlank()) {
                        // Runs in lifecycleScope, so loading the picked folder is cancelled if the
                        // activity is destroyed first.
                        lifecycleScope.launch {
                            loadPickedDirectory(this@MainActivity, path)
                        }
                    } else {
                        Toast.makeText(this, "\u83b7\u53d6\u76ee\u5f55\u8def\u5f84\u5931\u8d25\uff0c\u8bf7\u624b\u52a8\u8f93\u5165", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "\u9009\u62e9\u76ee\u5f55\u5931\u8d25: " + e.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * The handler is set before super.onCreate so that failures in the rest of setup also reach
     * handleGlobalException; it replaces the process-wide default for every thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 全局未捕获异常处理
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            handleGlobalException(throwable)
            // The main looper has stopped with this exception, so the app would freeze: the system's
            // handler ends the process. Other threads keep the app and its dialog.
            if (thread == Looper.getMainLooper().thread) systemExceptionHandler?.uncaughtException(thread, throwable)
        }
        super.onCreate(savedInstanceState)
        // Must exist before setContent and the memory callbacks, since both read it.
        dataStoreManager = DataStoreManager(this)
        // Returns without waiting: on API 30 and above it only opens the system settings screen.
        checkAndRequestPermissions()
        // 注册低内存回调
        MemoryGuard.setLowMemoryCallback {
            // The callback only launches the clear in lifecycleScope, so it does nothing once the
            // activity's scope is cancelled.
            lifecycleScope.launch {
                clearLowMemoryCache(this@MainActivity)
            }
        }
        MemoryGuard.registerMemoryMonitor(this)
        setContent {
            val context = LocalContext.current
            var providers by remember { mutableStateOf(emptyList<ProviderConfig>()) }
            var activeModelId by remember { mutableStateOf<String?>(null) }
            var isLoading by remember { mutableStateOf(LiveLiterals.MainActivityKt.isLoadingInitial()) }
            // Until the effect below finishes, the screen gets this default path string while
            // workspaceDir is still null.
            var workingDirectoryPath by remember { mutableStateOf("/storage/emulated/0/Download/Workspace/") }
            var workspaceDir by remember { mutableStateOf<File?>(null) }
            // remember captures the activity's current searchBaseUrl once; the effect later
            // overwrites it with the stored value.
            val searchBaseUrlState = remember { mutableStateOf(searchBaseUrl) }
            val activity = this@MainActivity
            // 恢复已保存的工作区并加载配置
            LaunchedEffect(Unit) {
                // LaunchedEffect(Unit) runs once when this content first enters composition, and
                // first() takes only the current stored path.
                val savedPath = dataStoreManager.workspacePath.first()
                if (!savedPath.isNullOrBlank()) {
                    val dir = File(savedPath)
                    if (dir.exists() && dir.isDirectory) {
                        workingDirectoryPath = savedPath
                        workspaceDir = dir
                    } else {
                        // 路径无效，回退到默认
                        val defaultDir = ensureDefaultWorkspace(context)
                        workingDirectoryPath = if (defaultDir != null) defaultDir.absolutePath else "/storage/emulated/0/Download/Workspace/"
                        workspaceDir = defaultDir
                        // Only an invalid saved path causes the default to be persisted. For
                        // example, a saved folder that was deleted is replaced in storage by the
                        // default directory's absolute path.
                        defaultDir?.let { dataStoreManager.saveWorkspacePath(it.absolutePath) }
                    }
                } else {
                    // When nothing was saved, the default is used but not stored. If
                    // ensureDefaultWorkspace returns null, workspaceDir stays null while the path
                    // string stays at the hard-coded default.
                    val defaultDir = ensureDefaultWorkspace(context)
                    workingDirectoryPath = if (defaultDir != null) defaultDir.absolutePath else "/storage/emulated/0/Download/Workspace/"
                    workspaceDir = defaultDir
                }

                // collect never returns, so providers are collected in a child coroutine;
                // otherwise the activeModelId collection below would never start.
                launch {
                    dataStoreManager.providers.collect { list: List<ProviderConfig> ->
                        providers = list
                    }
                }
                // Each emission of the active model id waits 300 ms and then suspends until
                // searchBaseUrl emits a non-blank value. If that never happens, isLoading stays
                // true.
                dataStoreManager.activeModelId.collect { id: String? ->
                    activeModelId = id
                    delay(300)
                    dataStoreManager.searchBaseUrl.first { it.isNotBlank() }
                        .let { searchBaseUrlState.value = it }
                    isLoading = false
                }
            }
            var darkMode by remember { mutableStateOf(LiveLiterals.MainActivityKt.darkModeInitial()) }
            val colorScheme = if (darkMode) darkColorScheme() else lightColorScheme()
            MaterialTheme(colorScheme = colorScheme) {
                MainContent(
                    context = context,
                    activity = activity,
                    isLoadingState = isLoading,
                    providers = providers,
                    activeModelId = activeModelId,
                    searchBaseUrlState = searchBaseUrlState,
                    workspaceDir = workspaceDir,
                    workspaceDirPath = workingDirectoryPath
                )
            }
        }
    }

    /**
     * On the JVM this setter is exposed as updateSearchBaseUrl, which is the name Java callers
     * see.
     */
    @JvmName("updateSearchBaseUrl")
    fun setSearchBaseUrl(url: String) {
        searchBaseUrl = url
    }

    /**
     * Appends a timestamped stack trace to a file in filesDir and then shows a dialog on the UI
     * thread. A failed write is swallowed so that logging cannot throw from inside the
     * uncaught-exception handler.
     */
    private fun handleGlobalException(throwable: Throwable) {
        val logFile = File(filesDir, LiveLiterals.MainActivityKt.logFileName())
        try {
            logFile.appendText("${System.currentTimeMillis()}" + LiveLiterals.MainActivityKt.appendTextPrefix() + throwable.stackTraceToString() + LiveLiterals.MainActivityKt.appendTextSuffix())
        } catch (e: Exception) { /* 忽略 */ }
        runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle(LiveLiterals.MainActivityKt.dialogTitle())
                .setMessage(LiveLiterals.MainActivityKt.dialogMessagePrefix() + "${throwable.message}${LiveLiterals.MainActivityKt.dialogMessageSuffix()}")
                .setPositiveButton(LiveLiterals.MainActivityKt.positiveButtonText()) { _, _ -> }
                .setCancelable(LiveLiterals.MainActivityKt.dialogCancelable())
                .show()
        }
        // 内存溢出时尝试释放内存
        if (throwable is OutOfMemoryError) {
            // Called after the dialog is queued, and only for OutOfMemoryError; other throwables
            // are only logged and shown.
            MemoryGuard.forceGC()
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // TRIM_MEMORY_RUNNING_LOW is 10, so level 15 (running critical), 20 (UI hidden) and higher
        // background levels all trigger the clear, while level 5 (running moderate) does not.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            MemoryGuard.forceGC()
            lifecycleScope.launch {
                dataStoreManager.clearCache(LiveLiterals.MainActivityKt.clearCacheOnTrimMemory())
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        MemoryGuard.forceGC()
        lifecycleScope.launch {
            // Receives the system's final low-memory signal; it runs the same GC-and-clear
            // sequence as onTrimMemory but with its own literal argument.
            dataStoreManager.clearCache(LiveLiterals.MainActivityKt.clearCacheOnLowMemory())
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun checkAndRequestPermissions() {
        // API 30 and above need all-files access, which can only be granted through a settings
        // screen; older versions use runtime read and write permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                try {
                    val intent =
                        Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    startActivity(intent)
                } catch (e: Exception) {
                    // startActivity throws if no activity can handle the intent, and this toast
                    // replaces the crash.
                    Toast.makeText(this, LiveLiterals.MainActivityKt.permissionDeniedToast(), Toast.LENGTH_LONG).show()
                }
            }
        } else {
            val needed = mutableListOf<String>()
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) needed.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) needed.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // Only permissions not yet granted are requested, so when both are already held no
            // dialog appears.
            if (needed.isNotEmpty()) {
                requestPermissions(needed.toTypedArray(), LiveLiterals.MainActivityKt.requestPermissionsCode())
            }
        }
    }

    /**
     * Below API 29 the path is built from a part of the split document id. From API 29 on, the
     * folder's display name is resolved under the external storage root. Any exception returns a
     * fallback string, so null comes only from a null cursor or an empty result.
     */
    private fun getPathFromUri(uri: Uri): String? {
        try {
            if (Build.VERSION.SDK_INT < 29) {
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(LiveLiterals.MainActivityKt.pathSplitDelimiter())
                return if (split.size > LiveLiterals.MainActivityKt.pathSplitThreshold()) LiveLiterals.MainActivityKt.pathPrefix() + split[LiveLiterals.MainActivityKt.pathIndex()] else LiveLiterals.MainActivityKt.pathElseFallback()
            } else {
                contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                        val name = cursor.getString(nameIndex)
                        // The picked folder is taken by its display name under the storage root.
                        return if (name.isNullOrBlank()) LiveLiterals.MainActivityKt.displayNameFallback() else File(Environment.getExternalStorageDirectory(), name).absolutePath
                    }
                }
            }
        } catch (e: Exception) {
            return LiveLiterals.MainActivityKt.pathCatchFallback()
        }
        return null
    }

    /**
     * The class is initialized before the first onCreate can run, so this captures the handler
     * that was in place before any MainActivity replaced it.
     */
    private companion object {
        // Taken before any activity sets its own, so a recreated activity does not chain to the last
        val systemExceptionHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()
    }
}
