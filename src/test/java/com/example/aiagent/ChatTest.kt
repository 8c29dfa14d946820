/*
 * Tests for chat requests against a MockWebServer. Some drive the UI, and others call chat and
 * sendChatMessage directly. They check the URL paths, auth headers and message lists for the two
 * request styles. Error replies and connection failures come back as text, not exceptions. The web
 * search tests check that the search link goes only into the request, while the on-screen history
 * keeps the plain question.
 */
package com.example.aiagent

import androidx.compose.runtime.mutableStateOf
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest : AppTestBase() {
    /**
     * Takes the next recorded request and parses its JSON body's messages array.
     */
    private fun sentMessages() = JSONObject(server.takeRequest().body.readUtf8()).getJSONArray("messages")

    /**
     * The OpenAI style posts to base + "/chat/completions" with a Bearer key. A system message
     * comes first, then the user's text.
     */
    @Test fun chatTabSendsToOpenAiStyleProvider() {
        seedProvider()
        replyWith("你好，我是助手")
        launch()
        type(null, "在吗")
        click("发送")
        waitFor("你好，我是助手")
        val request = server.takeRequest()
        assertEquals("/v1/chat/completions", request.path)
        assertEquals("Bearer sk-test", request.getHeader("Authorization"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals("gpt-test", body.getString("model"))
        val sent = body.getJSONArray("messages")
        assertEquals("system", sent.getJSONObject(0).getString("role"))
        assertEquals("在吗", sent.getJSONObject(1).getString("content"))
    }

    /**
     * The Claude style posts to base + "/v1/messages" with x-api-key and the version header. The
     * history holds one system entry and 12 user entries, but only the last ten are sent, so the
     * first one sent is 第3 条.
     */
    @Test fun claudeStyleProviderGetsItsHeadersAndLastMessagesOnly() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"content":[{"type":"text","text":"好的"}]}"""))
        val history = listOf(Message("system", "规则")) + (1..12).map { Message("user", "第$it 条") }
        assertEquals("好的", chat(server.url("/anthropic").toString(), history, "key-1", "claude-test"))
        val request = server.takeRequest()
        assertEquals("/anthropic/v1/messages", request.path)
        assertEquals("key-1", request.getHeader("x-api-key"))
        assertEquals("2023-06-01", request.getHeader("anthropic-version"))
        val sent = JSONObject(request.body.readUtf8()).getJSONArray("messages")
        assertEquals(10, sent.length())
        assertEquals("第3 条", sent.getJSONObject(0).getString("content"))
    }

    @Test fun errorRepliesBecomeTexts() = runBlocking {
        val url = server.url("/v1").toString()
        // These statuses only need their code somewhere in the returned text.
        val fixed = mapOf(401 to "401", 403 to "403", 429 to "429", 500 to "500")
        for ((code, mark) in fixed) {
            server.enqueue(MockResponse().setResponseCode(code).setBody("{}"))
            assertTrue(chat(url, listOf(Message("user", "hi")), "k", "m").contains(mark))
        }
        // Other statuses give "请求失败: <code> - ", followed by the JSON error field or, failing
        // that, the raw body.
        server.enqueue(MockResponse().setResponseCode(418).setBody("""{"error":"茶壶"}"""))
        assertEquals("请求失败: 418 - 茶壶", chat(url, listOf(Message("user", "hi")), "k", "m"))
        server.enqueue(MockResponse().setResponseCode(502).setBody("<html>bad gateway</html>"))
        assertEquals("请求失败: 502 - <html>bad gateway</html>", chat(url, listOf(Message("user", "hi")), "k", "m"))
        // Binding port 0 and closing it yields a port with no listener, so the connection fails.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertTrue(chat("http://127.0.0.1:$closedPort/v1", listOf(Message("user", "hi")), "k", "m").startsWith("请求异常: "))
    }

    @Test fun webSearchPutsTheSearchLinkBeforeTheQuestionOnlyInTheRequest() = runBlocking {
        val provider = seedProvider()
        val messages = mutableListOf(Message("user", "天气"))
        val loading = mutableStateOf(true)
        replyWith("晴")
        sendChatMessage("天气", "https://www.bing.com/search?q=", messages, provider, provider.models[0], mutableStateOf(true), loading)
        val searched = sentMessages().getJSONObject(1).getString("content")
        assertEquals("以下是联网搜索的结果：\n搜索链接: https://cn.bing.com/search?q=%E5%A4%A9%E6%B0%94\n\n请结合以上信息回答：\n天气", searched)
        assertEquals(listOf("天气", "晴"), messages.map { it.content })
        assertFalse(loading.value)
        // With search off, or with an empty search URL, the question is sent unchanged.
        for ((searchOn, url) in listOf(false to "https://www.bing.com/search?q=", true to "")) {
            replyWith("晴")
            sendChatMessage("天气", url, mutableListOf(Message("user", "天气")), provider, provider.models[0], mutableStateOf(searchOn), loading)
            assertEquals("天气", sentMessages().getJSONObject(1).getString("content"))
        }
    }
}
