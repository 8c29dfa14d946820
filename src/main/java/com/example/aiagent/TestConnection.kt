/*
 * Checks whether an endpoint answers a minimal chat request and reduces the outcome to a
 * ConnectivityResult instead of throwing for failures inside the try. It builds its own
 * OkHttpClient with separate connect and read timeouts, so settings on AiService.client do not
 * apply here. Unlike chat, it never inspects baseUrl. It always posts one fixed body to baseUrl
 * plus chatPathSuffixText with both headers. Any 2xx status counts as Success without reading the
 * reply content, while error statuses and the caught exceptions map to Failure messages.
 */
package com.example.aiagent

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * 测试API连通性，使用独立的OkHttp实例
 */
suspend fun testConnection(
    baseUrl: String,
    apiKey: String,
    model: String
): ConnectivityResult = withContext(Dispatchers.IO) {
    // 独立OkHttp实例，单独设置超时
    val testClient = OkHttpClient.Builder()
        .connectTimeout(
            LiveLiterals.MainActivityKt.connectTimeoutLong,
            TimeUnit.SECONDS
        )
        .readTimeout(
            LiveLiterals.MainActivityKt.readTimeoutLong,
            TimeUnit.SECONDS
        )
        .build()

    // The client is built before this try, so a builder failure propagates to the caller.
    try {
        // The body holds a single user message carrying the fixed test prompt, so the check does
        // not depend on any conversation.
        val body = JSONObject().apply {
            put(LiveLiterals.MainActivityKt.modelKeyTestText, model)
            put(
                LiveLiterals.MainActivityKt.messagesKeyTestText,
                JSONArray().apply {
                    put(
                        JSONObject().apply {
                            put(
                                LiveLiterals.MainActivityKt.roleKeyTestText,
                                LiveLiterals.MainActivityKt.userRoleTestText
                            )
                            put(
                                LiveLiterals.MainActivityKt.contentKeyTestText,
                                LiveLiterals.MainActivityKt.testPromptTestText
                            )
                        }
                    )
                }
            )
            // A small token limit keeps the test reply short.
            put(
                LiveLiterals.MainActivityKt.maxTokensKeyTestText,
                LiveLiterals.MainActivityKt.maxTokensTestInt
            )
            put(
                LiveLiterals.MainActivityKt.streamKeyTestText,
                LiveLiterals.MainActivityKt.streamTestFlag
            )
        }.toString()
            .toRequestBody(
                LiveLiterals.MainActivityKt.jsonMediaTypeText.toMediaType()
            )

        // Both the prefixed auth header and the version header are always sent, whichever format
        // the endpoint uses.
        val request = Request.Builder()
            .url(baseUrl + LiveLiterals.MainActivityKt.chatPathSuffixText)
            .addHeader(
                LiveLiterals.MainActivityKt.authHeaderTestText,
                LiveLiterals.MainActivityKt.bearerPrefixTestText + apiKey
            )
            .addHeader(
                LiveLiterals.MainActivityKt.versionHeaderTestText,
                LiveLiterals.MainActivityKt.versionValueTestText
            )
            .post(body)
            .build()

        // Either timeout set above surfaces here as SocketTimeoutException.
        val response = testClient.newCall(request).execute()
        // The body is read in every case, but only the failure path uses it.
        val errorBody = response.body?.string()
            ?: LiveLiterals.MainActivityKt.emptyBodyTestText

        // isSuccessful covers every 2xx status, so the reply's content is never checked.
        if (response.isSuccessful) {
            ConnectivityResult.Success
        } else {
            val errorMsg = when (response.code) {
                // The four listed codes get fixed messages and ignore the body.
                LiveLiterals.MainActivityKt.errorCode1TestInt -> {
                    LiveLiterals.MainActivityKt.errorMsg1TestText
                }

                LiveLiterals.MainActivityKt.errorCode2TestInt -> {
                    LiveLiterals.MainActivityKt.errorMsg2TestText
                }

                LiveLiterals.MainActivityKt.errorCode3TestInt -> {
                    LiveLiterals.MainActivityKt.errorMsg3TestText
                }

                LiveLiterals.MainActivityKt.errorCode4TestInt -> {
                    LiveLiterals.MainActivityKt.errorMsg4TestText
                }

                else -> {
                    // A body that is not JSON is reported as it is.
                    LiveLiterals.MainActivityKt.errorPrefixTestText +
                        response.code +
                        LiveLiterals.MainActivityKt.errorSeparatorTestText +
                        runCatching {
                            // For an unlisted code with a plain-text body, JSONObject throws and
                            // getOrDefault keeps the whole text, so the message is prefix, code,
                            // separator, then that text; a JSON body lacking the key also falls
                            // back to the raw body through optString.
                            JSONObject(errorBody).optString(
                                LiveLiterals.MainActivityKt.errorBodyKeyTestText,
                                errorBody
                            )
                        }.getOrDefault(errorBody)
                }
            }
            ConnectivityResult.Failure(errorMsg)
        }
    } catch (e: SocketTimeoutException) {
        ConnectivityResult.Failure(LiveLiterals.MainActivityKt.timeoutMsgText)
    } catch (e: UnknownHostException) {
        ConnectivityResult.Failure(LiveLiterals.MainActivityKt.unknownHostMsgText)
    } catch (e: Exception) {
        // Any other exception is reported as a prefix plus its message, which becomes "null" when
        // the message is absent.
        ConnectivityResult.Failure(LiveLiterals.MainActivityKt.exceptionPrefixTestText + e.message)
    }
}
