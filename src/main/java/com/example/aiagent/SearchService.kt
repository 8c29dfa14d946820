/*
 * Runs a SearchQueryLambda built from the query and base URL on the IO dispatcher and returns its
 * text.
 */
package com.example.aiagent

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SearchService {
    suspend fun search(query: String, baseUrl: String): String =
        withContext(Dispatchers.IO) { SearchQueryLambda(query, baseUrl)() }
}
