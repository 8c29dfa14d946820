/*
 * Builds a search result string from a query and a base URL. The query is URL-encoded, and a URL
 * is chosen by testing the base URL for fixed substrings. A matching base gets its own fixed
 * template; otherwise the encoded query is appended to the base. A fixed prefix is added to the
 * URL. Any exception is turned into a fixed message instead of being thrown.
 */
package com.example.aiagent

import java.net.URLEncoder

internal class SearchQueryLambda(
    private val query: String,
    private val searchBaseUrl: String,
) : () -> String {
    override fun invoke(): String {
        return try {
            val encodedQuery = URLEncoder.encode(
                query,
                `LiveLiterals$MainActivityKt`.`String$arg_1$call_encode$val_encodedQuery$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`()
            )
            // Branches are tested in order, so a base containing the first substring never reaches
            // the later checks.
            val url = when {
                searchBaseUrl.contains(`LiveLiterals$MainActivityKt`.`String$arg_0$call_contains$cond$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`()) ->
                    `LiveLiterals$MainActivityKt`.`String$0$str$branch$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() +
                        encodedQuery +
                        `LiveLiterals$MainActivityKt`.`String$2$str$branch$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`()
                searchBaseUrl.contains(`LiveLiterals$MainActivityKt`.`String$arg_0$call_contains$cond_1$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`()) ->
                    `LiveLiterals$MainActivityKt`.`String$0$str$branch_1$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() +
                        encodedQuery
                // 未設定搜尋網址時直接回傳提示,不加前綴
                searchBaseUrl.isBlank() ->
                    return `LiveLiterals$MainActivityKt`.`String$else$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`()
                else -> searchBaseUrl + encodedQuery
            }
            `LiveLiterals$MainActivityKt`.`String$0$str$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() + url
        } catch (e: Exception) {
            // Failures such as an unsupported encoding name end here rather than propagating to
            // the caller.
            `LiveLiterals$MainActivityKt`.`String$catch$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`()
        }
    }
}
