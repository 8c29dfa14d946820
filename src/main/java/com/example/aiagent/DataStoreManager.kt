/*
 * Persists the app's settings in a single preferences DataStore file: the workspace path, the
 * provider list as a JSON string, the active model id, and the search engine with its URL. Readers
 * get Flows that supply defaults when a key is absent, and writers are suspend functions that edit
 * the store. Providers also pass through an in-memory copy that loadProviders or saveProviders
 * fills and clearCache empties, so loadProviders reads the store only while that copy is empty.
 */
package com.example.aiagent

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import org.json.JSONArray
import org.json.JSONObject

// One DataStore per file: a second one active on the same file is refused.
private val stores = ConcurrentHashMap<File, DataStore<Preferences>>()

private val WORKSPACE_PATH = stringPreferencesKey("workspace_path")
private val PROVIDERS = stringPreferencesKey("providers")
private val ACTIVE_MODEL_ID = stringPreferencesKey("active_model_id")
private val SEARCH_ENGINE = stringPreferencesKey("search_engine")
private val SEARCH_BASE_URL = stringPreferencesKey("search_base_url")
private const val DEFAULT_SEARCH_ENGINE = "quark"
private const val DEFAULT_SEARCH_BASE_URL = "https://quark.sm.cn/s?q="

/** The built-in providers, shown until others are saved and written again by the Settings reset. */
private fun defaultProviders() = listOf(
    ProviderConfig("OpenAI", "https://api.openai.com/v1", "", mutableListOf(ModelConfig("gpt-4o-mini"))),
    ProviderConfig("Claude", "https://api.anthropic.com", "", mutableListOf(ModelConfig("claude-3-5-sonnet-latest"))),
    ProviderConfig("DeepSeek", "https://api.deepseek.com/v1", "", mutableListOf(ModelConfig("deepseek-chat"))),
)

class DataStoreManager(private val context: Context) {
    // computeIfAbsent makes every manager whose context resolves to the same settings file share
    // one DataStore, however many managers are created.
    private val store = context.preferencesDataStoreFile("settings").let { file ->
        stores.computeIfAbsent(file) { PreferenceDataStoreFactory.create { file } }
    }

    // The provider list that loadProviders or saveProviders saw last; dropped by clearCache.
    @Volatile
    private var cachedProviders: List<ProviderConfig>? = null

    val workspacePath: Flow<String?> = store.data.map { it[WORKSPACE_PATH] }
    // An absent key yields the built-in list; a stored string that is not valid JSON, or lacks a
    // required field, makes parseProviders throw inside this flow.
    val providers: Flow<List<ProviderConfig>> = store.data.map { prefs ->
        prefs[PROVIDERS]?.let(::parseProviders) ?: defaultProviders()
    }
    val activeModelId: Flow<String?> = store.data.map { it[ACTIVE_MODEL_ID] }
    // A blank stored URL counts as unset, e.g. an empty string saved from Settings reads back as
    // the default URL.
    val searchBaseUrl: Flow<String> = store.data.map { prefs ->
        prefs[SEARCH_BASE_URL]?.takeIf { it.isNotBlank() } ?: DEFAULT_SEARCH_BASE_URL
    }

    suspend fun saveWorkspacePath(path: String) {
        store.edit { it[WORKSPACE_PATH] = path }
    }

    suspend fun saveProviders(list: List<ProviderConfig>) {
        store.edit { it[PROVIDERS] = providersToJson(list) }
        // The cache changes only after the edit returns; if the edit throws, the earlier cached
        // list stays.
        cachedProviders = list
    }

    // Once filled, the cache is returned even if the stored value has since changed, until
    // saveProviders or clearCache replaces it.
    suspend fun loadProviders(): List<ProviderConfig> =
        cachedProviders ?: providers.first().also { cachedProviders = it }

    suspend fun saveActiveModelId(id: String) {
        store.edit { it[ACTIVE_MODEL_ID] = id }
    }

    suspend fun loadSearchEngine(): Pair<String, String> {
        // The engine name and the URL come from two separate reads of the store, each with its own
        // default.
        val prefs = store.data.first()
        return Pair(prefs[SEARCH_ENGINE] ?: DEFAULT_SEARCH_ENGINE, searchBaseUrl.first())
    }

    suspend fun saveSearchEngine(engine: String, url: String) {
        store.edit {
            it[SEARCH_ENGINE] = engine
            it[SEARCH_BASE_URL] = url
        }
    }

    /** Writes the built-in providers; false when that fails. */
    suspend fun restoreProviders(): Boolean = try {
        // This overwrites any saved providers; the catch covers a failed edit.
        saveProviders(defaultProviders())
        true
    } catch (e: Exception) {
        false
    }

    /** Drops what is held in memory and, with deleteFiles, the files in the app's cache folder. */
    fun clearCache(deleteFiles: Boolean) {
        cachedProviders = null
        // Each child of cacheDir is deleted with its contents; when listFiles gives null, nothing
        // is deleted.
        if (deleteFiles) context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
    }

    // Each provider is written with name, baseUrl, apiKey and a models array of name and id pairs,
    // the same keys parseProviders reads.
    private fun providersToJson(list: List<ProviderConfig>): String = JSONArray(list.map { p ->
        JSONObject()
            .put("name", p.name)
            .put("baseUrl", p.baseUrl)
            .put("apiKey", p.apiKey)
            .put("models", JSONArray(p.models.map { JSONObject().put("name", it.name).put("id", it.id) }))
    }).toString()

    private fun parseProviders(json: String): List<ProviderConfig> {
        val array = JSONArray(json)
        return (0 until array.length()).map { i ->
            val p = array.getJSONObject(i)
            // A provider without a models array loads with no models; name and baseUrl are
            // required and throw when missing, while apiKey falls back to an empty string.
            val models = p.optJSONArray("models") ?: JSONArray()
            ProviderConfig(
                p.getString("name"),
                p.getString("baseUrl"),
                p.optString("apiKey"),
                (0 until models.length()).mapTo(mutableListOf()) { j ->
                    val m = models.getJSONObject(j)
                    // A model without an id takes its name as its id, matching ModelConfig's
                    // default.
                    ModelConfig(m.getString("name"), m.optString("id", m.getString("name")))
                },
            )
        }
    }
}
