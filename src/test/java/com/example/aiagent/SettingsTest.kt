/*
 * UI tests of the settings tab against a seeded provider on the mock server. They cover editing
 * providers, adding and fetching models, choosing the active model, testing the connection and
 * confirming deletion. They also cover setting the workspace by path or by folder picker, saving
 * the search URL, and resetting to the default providers. Most checks read DataStore directly or
 * look at the requests the server received.
 */
package com.example.aiagent

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTestBase() {
    /**
     * Waits for the seeded provider's name, so its card has been drawn.
     */
    private fun openSettings() {
        launch()
        click("设置")
        waitFor("Local")
    }

    /**
     * single() fails unless exactly one provider is stored.
     */
    private fun storedProvider() = runBlocking { store.providers.first().single() }

    @Test fun editedProviderIsSavedKeptOnCancelAndSurvivesARestart() {
        seedProvider()
        openSettings()
        click("编辑")
        type("名称", "我的服务")
        type("Base URL", "http://127.0.0.1:9/v2")
        type("API Key", "sk-new")
        click("保存")
        waitFor("http://127.0.0.1:9/v2")
        click("编辑")
        type("名称", "不要")
        click("取消")
        rule.onNodeWithText("不要").assertDoesNotExist()
        // Recreating the activity rebuilds it from storage, so the saved edit must come back from
        // DataStore.
        scenario.recreate()
        click("设置")
        waitFor("我的服务")
        assertEquals(ProviderConfig("我的服务", "http://127.0.0.1:9/v2", "sk-new", mutableListOf(ModelConfig("gpt-test"))), storedProvider())
    }

    /**
     * A successful fetch replaces the whole model list, so "extra" is gone. A failed fetch keeps
     * the previous list.
     */
    @Test fun modelsAreAddedFetchedAndKeptWhenFetchFails() {
        seedProvider()
        openSettings()
        click("添加模型")
        type("模型名称", "extra")
        click("添加")
        waitFor("○ extra")
        server.enqueue(MockResponse().setBody("""{"data":[{"id":"m1"},{"id":"m2"}]}"""))
        click("获取模型")
        waitForToast("获取到 2 个模型")
        // Models are fetched from base URL + "/models".
        assertEquals("/v1/models", server.takeRequest().path)
        server.enqueue(MockResponse().setResponseCode(500))
        click("获取模型")
        waitForToast("获取失败，请检查 Base URL 和 API Key")
        assertEquals(listOf("m1", "m2"), storedProvider().models.map { it.name })
    }

    /**
     * Clicking a model stores its id, and the chat's next request uses it.
     */
    @Test fun chosenModelIsStoredAndUsedByTheChat() {
        val provider = seedProvider()
        runBlocking { store.saveProviders(listOf(provider.copy(models = mutableListOf(ModelConfig("gpt-test"), ModelConfig("gpt-big"))))) }
        openSettings()
        click("○ gpt-big")
        waitFor("● gpt-big")
        assertEquals("gpt-big", runBlocking { store.activeModelId.first() })
        replyWith("好")
        click("对话")
        type(null, "你好")
        click("发送")
        waitFor("好")
        assertEquals("gpt-big", JSONObject(server.takeRequest().body.readUtf8()).getString("model"))
    }

    @Test fun connectionTestReportsSuccessAndFailures() {
        seedProvider()
        openSettings()
        server.enqueue(MockResponse().setBody("{}"))
        click("测试连接")
        waitForToast("连接成功")
        server.enqueue(MockResponse().setResponseCode(401).setBody("{}"))
        click("测试连接")
        waitForToast("连接失败: API Key 无效 (401)")
        click("编辑")
        // The .invalid domain never resolves, which leads to the host-lookup message.
        type("Base URL", "http://no-such-host.invalid/v1")
        click("保存")
        click("测试连接")
        waitForToast("连接失败: 无法解析主机，请检查 Base URL")
    }

    @Test fun providerIsDeletedOnlyAfterConfirming() {
        seedProvider()
        openSettings()
        click("删除")
        // Cancelling the confirmation dialog keeps the provider.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("Local")
        click("删除")
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits for the store to empty, since deletion is written asynchronously.
        await { runBlocking { store.providers.first().isEmpty() } }
        rule.onNodeWithText("Local").assertDoesNotExist()
    }

    @Test fun workspaceComesFromTheTypedPathOrThePickedFolder() {
        seedProvider()
        openSettings()
        val typed = File(workspace.parentFile, "Typed")
        scrollTo("应用目录")
        type("工作目录", typed.absolutePath)
        click("应用目录")
        // Applying the typed path stores it and creates the folder.
        await { runBlocking { store.workspacePath.first() } == typed.absolutePath && typed.isDirectory }
        click("文件")
        waitFor(typed.absolutePath)

        click("设置")
        scrollTo("选择目录")
        val nameless = Uri.parse("content://docs/tree/none")
        // A cursor with no columns gives no display name, so the picked folder cannot become a
        // path.
        shadowOf(app.contentResolver).setCursor(nameless, RoboCursor())
        click("选择目录")
        val first = shadowOf(activity()).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, first.action)
        shadowOf(activity()).receiveResult(first, Activity.RESULT_OK, Intent().setData(nameless))
        waitForToast("获取目录路径失败，请手动输入")

        // A tree URI whose display name is "Picked" maps to that folder under external storage.
        val picked = Uri.parse("content://docs/tree/primary%3APicked")
        shadowOf(app.contentResolver).setCursor(picked, RoboCursor().apply {
            setColumnNames(listOf(OpenableColumns.DISPLAY_NAME))
            setResults(arrayOf(arrayOf("Picked")))
        })
        click("选择目录")
        val request = shadowOf(activity()).nextStartedActivityForResult.intent
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, Intent().setData(picked))
        val pickedDir = File(android.os.Environment.getExternalStorageDirectory(), "Picked")
        waitFor(pickedDir.absolutePath)
        await { runBlocking { store.workspacePath.first() } == pickedDir.absolutePath && pickedDir.isDirectory }
    }

    @Test fun searchUrlIsStoredWithTheEngineKeptAndUsedBySearch() {
        seedProvider()
        // Seeds an engine name that must survive when only the URL is changed.
        runBlocking { store.saveSearchEngine("mine", "https://old.example/?q=") }
        openSettings()
        scrollTo("保存搜索网址")
        type("搜索网址", "https://www.baidu.com/s?wd=")
        click("保存搜索网址")
        await { runBlocking { store.loadSearchEngine() } == Pair("mine", "https://www.baidu.com/s?wd=") }
        replyWith("好")
        click("对话")
        // The search switch is the only toggleable node on the chat tab.
        rule.onNode(isToggleable()).performClick()
        type(null, "猫")
        click("发送")
        waitFor("好")
        val sent = JSONObject(server.takeRequest().body.readUtf8()).getJSONArray("messages")
        // 猫 is percent-encoded, and "&ie=utf-8" is added to this baidu URL.
        assertTrue(sent.getJSONObject(1).getString("content").contains("https://www.baidu.com/s?wd=%E7%8C%AB&ie=utf-8"))
    }

    @Test fun resetWritesTheDefaultProviders() {
        seedProvider()
        openSettings()
        scrollTo("恢复默认供应商")
        click("恢复默认供应商")
        waitForToast("已恢复默认供应商")
        scrollTo("OpenAI")
        rule.onNodeWithText("Local").assertDoesNotExist()
        // Reset replaces the stored list with exactly these three providers, in this order.
        assertEquals(listOf("OpenAI", "Claude", "DeepSeek"), runBlocking { store.providers.first().map { it.name } })
    }
}
