package com.example.aiagent

import android.app.Application
import android.os.Environment
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** Launches MainActivity as the app does and waits on its screens. */
abstract class AppTestBase {
    @get:Rule val rule = createEmptyComposeRule()
    @get:Rule val server = MockWebServer()
    val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * The default workspace that the app creates under external storage.
     */
    val workspace get() = File(Environment.getExternalStorageDirectory(), "Download/Workspace")
    lateinit var scenario: ActivityScenario<MainActivity>

    /**
     * A new manager on every use; no instance is shared with the running activity.
     */
    val store get() = DataStoreManager(app)

    /** A provider on the local server with one model, made active. */
    fun seedProvider(path: String = "/v1", model: String = "gpt-test") = runBlocking {
        // The trailing slash is trimmed so that a path such as "/" still gives
        // "/v1/chat/completions" and not a double slash.
        val provider = ProviderConfig("Local", server.url(path).toString().trimEnd('/'), "sk-test", mutableListOf(ModelConfig(model)))
        store.saveProviders(listOf(provider))
        store.saveActiveModelId(model)
        provider
    }

    fun replyWith(text: String) =
        server.enqueue(MockResponse().setBody("""{"choices":[{"message":{"content":${JSONObject.quote(text)}}}]}"""))

    /** Types into the field with this label, or into the screen's only field. */
    fun type(label: String?, text: String) =
        rule.onNode(if (label == null) hasSetTextAction() else hasSetTextAction() and hasText(label)).performTextReplacement(text)

    /**
     * Every test waits for "联网搜索" on the chat screen as the sign that the app is ready.
     */
    fun launch() {
        // Robolectric lists no storage volume, which a device always has.
        ShadowEnvironment.addExternalDir("emulated")
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor("联网搜索")
    }

    // An activity left open keeps its compositions running into the next test. Closing it may post
    // snapshot work to Compose's UI dispatcher; that is run here, as the next test's reset would drop
    // it and leave the dispatcher waiting for it.
    @After fun closeActivity() {
        if (::scenario.isInitialized) scenario.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun activity(): MainActivity {
        lateinit var a: MainActivity
        scenario.onActivity { a = it }
        return a
    }

    /**
     * Each poll advances the main looper by 50 ms, so posted work and main-thread coroutines make
     * progress. Polling gives up after 10 s.
     */
    fun await(condition: () -> Boolean) = rule.waitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        condition()
    }

    fun waitFor(text: String, substring: Boolean = false) =
        await { rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun click(text: String) = rule.onNodeWithText(text).performClick()

    fun scrollTo(text: String) = rule.onNode(hasScrollAction()).performScrollToNode(hasText(text))

    fun waitForToast(text: String) = await { ShadowToast.getTextOfLatestToast() == text }
}
