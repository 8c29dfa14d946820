/*
 * Sends one chat request in one of two formats, chosen from baseUrl, through the shared
 * AiService.client on the IO dispatcher. It returns either the reply text or a readable error
 * string rather than throwing. The isClaudeNative flag is computed first and drives every later
 * choice: header names, body keys, whether system-role messages are dropped, the URL suffix and
 * how the reply is parsed. MemoryGuard.tryReclaim runs before the request, and MemoryGuard.forceGC
 * runs in finally, so it follows success, error status and caught exceptions alike.
 */
package com.example.aiagent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import org.json.JSONArray
import org.json.JSONObject

/**
 * 发送对话请求，只带最近若干条消息；请求前尝试回收内存，请求后强制GC
 */
suspend fun chat(
    baseUrl: String,
    messages: List<Message>,
    apiKey: String,
    model: String
): String = withContext(Dispatchers.IO) {

    // This call sits outside the try, so an exception thrown here reaches the caller instead of
    // becoming an error string, and forceGC is then skipped.
    MemoryGuard.tryReclaim(LiveLiterals.MainActivityKt.tryReclaimFloatArg)

    try {
        // Both conditions must hold, so a baseUrl that contains both the marker and the excluded
        // marker takes the other branch.
        val isClaudeNative = LiveLiterals.MainActivityKt.claudeNativeMarkerText in baseUrl &&
            LiveLiterals.MainActivityKt.claudeNativeExcludedMarkerText !in baseUrl

        val headers = mutableMapOf<String, String>()
        // takeLast keeps the newest messages in their original order; a shorter list is kept
        // whole, and an empty list sends an empty messages array.
        val contextMessages = messages.takeLast(LiveLiterals.MainActivityKt.takeLastCountArg)
        val bodyJson: JSONObject

        // The native format sends apiKey unprefixed under its own header name, plus a version
        // header and one extra fixed header.
        if (isClaudeNative) {
            headers[LiveLiterals.MainActivityKt.authHeaderNameText] = apiKey
            headers[LiveLiterals.MainActivityKt.versionHeaderNameText] = LiveLiterals.MainActivityKt.versionHeaderValueText
            headers[LiveLiterals.MainActivityKt.extraHeaderNameText] = LiveLiterals.MainActivityKt.extraHeaderValueText
            bodyJson = JSONObject().apply {
                put(LiveLiterals.MainActivityKt.modelKeyText, model)
                put(LiveLiterals.MainActivityKt.maxTokensKeyText, LiveLiterals.MainActivityKt.maxTokensValueArg)
                put(LiveLiterals.MainActivityKt.messagesKeyText, JSONArray().apply {
                    // System-role messages are filtered after takeLast, so one system message
                    // among the kept ones leaves one fewer entry in the array than the take count.
                    contextMessages.filter { it.role != LiveLiterals.MainActivityKt.systemRoleText }.forEach { msg ->
                        put(JSONObject().apply {
                            put(LiveLiterals.MainActivityKt.roleKeyText, msg.role)
                            put(LiveLiterals.MainActivityKt.contentKeyText, msg.content)
                        })
                    }
                })
            }
        } else {
            // This format sends a prefix in front of apiKey, where the native branch sends the key
            // bare.
            headers[LiveLiterals.MainActivityKt.authHeaderNameOtherText] =
                LiveLiterals.MainActivityKt.authPrefixText + apiKey
            headers[LiveLiterals.MainActivityKt.otherHeaderNameText] = LiveLiterals.MainActivityKt.otherHeaderValueText
            bodyJson = JSONObject().apply {
                put(LiveLiterals.MainActivityKt.modelKeyOtherText, model)
                put(LiveLiterals.MainActivityKt.streamKeyText, LiveLiterals.MainActivityKt.streamValueFlag)
                put(LiveLiterals.MainActivityKt.messagesKeyOtherText, JSONArray().apply {
                    // Every kept message is sent here, system role included.
                    contextMessages.forEach { msg ->
                        put(JSONObject().apply {
                            put(LiveLiterals.MainActivityKt.roleKeyOtherText, msg.role)
                            put(LiveLiterals.MainActivityKt.otherContentKeyText, msg.content)
                        })
                    }
                })
            }
        }

        // The body is serialized once here, so every call to writeTo writes the same string.
        val jsonString = bodyJson.toString()
        // 自定义请求体，直接写出JSON字符串
        val requestBody = object : RequestBody() {
            override fun contentType(): MediaType? =
                LiveLiterals.MainActivityKt.jsonMediaTypeText.toMediaType()

            override fun writeTo(sink: BufferedSink) {
                sink.writeUtf8(jsonString)
            }
        }
        // The URL suffix uses the same isClaudeNative choice as the headers and body, so all three
        // always match.
        val url = baseUrl + if (isClaudeNative) {
            LiveLiterals.MainActivityKt.claudeUrlSuffixText
        } else {
            LiveLiterals.MainActivityKt.otherUrlSuffixText
        }

        // addHeader appends instead of replacing, but the map's keys are distinct, so each header
        // name is sent once.
        val requestBuilder = Request.Builder().url(url)
        headers.forEach { (key, value) -> requestBuilder.addHeader(key, value) }
        val request = requestBuilder.post(requestBody).build()

        // execute blocks until the response arrives, which is why the function runs on
        // Dispatchers.IO; network failures throw and land in the catch below.
        val response = AiService.client.newCall(request).execute()
        // The whole body is read before the status check, so the error path and the success path
        // share one string; a missing body becomes emptyBodyText.
        val bodyStr = response.body?.string() ?: LiveLiterals.MainActivityKt.emptyBodyText

        if (!response.isSuccessful) {
            // The listed status codes map to fixed messages. Any other code reports the code plus
            // the body's error field, or the raw body when that field is absent or the body is not
            // JSON.
            return@withContext when (response.code) {
                LiveLiterals.MainActivityKt.errorCode1Int -> LiveLiterals.MainActivityKt.errorMsg1Text
                LiveLiterals.MainActivityKt.errorCode2Int -> LiveLiterals.MainActivityKt.errorMsg2Text
                LiveLiterals.MainActivityKt.errorCode3Int -> LiveLiterals.MainActivityKt.errorMsg3Text
                LiveLiterals.MainActivityKt.errorCode4Int -> LiveLiterals.MainActivityKt.errorMsg4Text
                else -> LiveLiterals.MainActivityKt.errorPrefixText + response.code +
                    LiveLiterals.MainActivityKt.errorSeparatorText +
                    runCatching { JSONObject(bodyStr).optString(LiveLiterals.MainActivityKt.errorBodyKeyText, bodyStr) }.getOrDefault(bodyStr)
            }
        }

        // A missing key, a too-short array or a non-JSON body throws JSONException here, which the
        // catch turns into an error string rather than a crash.
        if (isClaudeNative) {
            JSONObject(bodyStr)
                .getJSONArray(LiveLiterals.MainActivityKt.claudeContentKeyText)
                .getJSONObject(LiveLiterals.MainActivityKt.claudeIndexInt)
                .getString(LiveLiterals.MainActivityKt.claudeTextKeyText)
        } else {
            JSONObject(bodyStr)
                .getJSONArray(LiveLiterals.MainActivityKt.choicesKeyText)
                .getJSONObject(LiveLiterals.MainActivityKt.choiceIndexInt)
                .getJSONObject(LiveLiterals.MainActivityKt.messageKeyText)
                .getString(LiveLiterals.MainActivityKt.messageContentKeyText)
        }
    } catch (e: Exception) {
        // A null exception message is concatenated as the text "null".
        LiveLiterals.MainActivityKt.exceptionPrefixText + e.message
    } finally {
        // finally runs after the try or catch value is chosen and does not change the returned
        // string.
        MemoryGuard.forceGC()
    }
}
