package com.example.aiagent

import android.app.Application
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Launches MainActivity as the app does and waits on its screens. */
abstract class AppTestBase {
    @get:Rule val rule = createEmptyComposeRule()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    val workspace get() = File(Environment.getExternalStorageDirectory(), "Download/Workspace")
    lateinit var scenario: ActivityScenario<MainActivity>

    fun launch() {
        // Robolectric lists no storage volume, which a device always has.
        ShadowEnvironment.addExternalDir("emulated")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("设置")
    }

    fun activity(): MainActivity {
        lateinit var a: MainActivity
        scenario.onActivity { a = it }
        return a
    }

    fun waitFor(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    fun click(text: String) = rule.onNodeWithText(text).performClick()
}
