/*
 * Robolectric tests of the whole app around MainActivity. They cover the file access request, tab
 * switching and the default workspace. A stored workspace that no longer exists is replaced by the
 * default. An uncaught exception is written to a log file and shown in a dialog. Memory signals
 * drop the cached providers, and the strongest one also empties the cache folder.
 */
package com.example.aiagent

import android.app.AppOpsManager
import android.content.ComponentCallbacks2
import android.provider.Settings
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AppTest : AppTestBase() {
    @Test fun startAsksForFileAccessLoadsSettingsAndSwitchesTabs() {
        // Marks all-files access as ignored, so launch is expected to open the system permission
        // screen.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName, AppOpsManager.MODE_IGNORED)
        launch()
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity()).nextStartedActivity.action)
        click("设置")
        waitFor("OpenAI")
        click("终端")
        waitFor("运行")
        click("文件")
        waitFor(workspace.absolutePath)
        assertTrue(workspace.isDirectory)
        // The default workspace is created and shown but not written to the store.
        assertNull(runBlocking { store.workspacePath.first() })
    }

    @Test fun savedWorkspaceThatIsGoneFallsBackToTheDefaultAndIsStored() {
        // Stores a path inside the files folder that was never created.
        runBlocking { store.saveWorkspacePath(File(app.filesDir, "gone").absolutePath) }
        launch()
        assertEquals(workspace.absolutePath, runBlocking { store.workspacePath.first() })
    }

    @Test fun uncaughtExceptionIsLoggedAndShown() {
        launch()
        // Calls the installed default handler directly instead of crashing the test thread.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("坏了"))
        waitFor("联网搜索")
        val log = File(activity().filesDir, "crash_log.txt").readText()
        assertTrue(log.contains("IllegalStateException: 坏了"))
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("坏了"))
    }

    @Test fun lowMemoryClearsTheProviderCache() {
        launch()
        val manager = activity().dataStoreManager
        val cacheFile = File(app.cacheDir, "big.tmp").apply { writeText("x") }
        // Loads once to fill the manager's cache. It then writes through a second manager and
        // checks that the first one still returns its cached list.
        fun storedElsewhere(name: String) = runBlocking {
            manager.loadProviders()
            DataStoreManager(app).saveProviders(listOf(ProviderConfig(name, "http://127.0.0.1:1", "")))
            assertFalse(manager.loadProviders().any { it.name == name })
        }
        fun reloads(name: String) = runBlocking { assertEquals(name, manager.loadProviders().single().name) }

        storedElsewhere("A")
        // A running-low trim reloads the providers but leaves files in the cache folder.
        activity().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        waitFor("联网搜索")
        reloads("A")
        assertTrue(cacheFile.exists())
        storedElsewhere("B")
        // onLowMemory also reloads and deletes the cache file.
        activity().onLowMemory()
        waitFor("联网搜索")
        reloads("B")
        assertFalse(cacheFile.exists())
        storedElsewhere("C")
        // Sent to the application rather than the activity, this still drops the cached providers.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        waitFor("联网搜索")
        reloads("C")
    }
}
