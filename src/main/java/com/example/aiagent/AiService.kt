/*
 * Fetches the model ids that a provider's models endpoint lists, on the IO dispatcher, through one
 * OkHttp client that every call here shares.
 */
package com.example.aiagent

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

object AiService {
    /**
     * Connecting gives up after 30 s, but reading a response may wait up to 120 s.
     */
    val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /** The ids that GET baseUrl/models lists; an empty list on any failure. */
    suspend fun fetchModels(baseUrl: String, apiKey: String): List<String> = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder().url("$baseUrl/models")
                .addHeader("Authorization", "Bearer $apiKey")
                .build()
            // use closes the response on every path, including the early empty return for a
            // non-2xx status.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext emptyList()
                // A missing body, or JSON without a data array of objects that have string ids,
                // throws; the catch below turns that into an empty list.
                val data = JSONObject(response.body?.string() ?: "").getJSONArray("data")
                (0 until data.length()).map { data.getJSONObject(it).getString("id") }
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
}
