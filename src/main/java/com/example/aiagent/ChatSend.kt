package com.example.aiagent

import androidx.compose.runtime.MutableState

/**
 * Suspends on the network calls. The reply is appended to messages and the loading flag is cleared
 * only after the chat call returns.
 */
internal suspend fun sendChatMessage(
    userMsg: String,
    searchBaseUrl: String,
    messages: MutableList<Message>,
    activeProvider: ProviderConfig,
    activeModel: ModelConfig,
    searchMode: MutableState<Boolean>,
    isLoading: MutableState<Boolean>,
) {
    // The question as sent to the model; web search puts its result in front of it
    var query = userMsg
    // Optional web search before asking the model
    if (chatScreenSearchMode(searchMode) && !searchBaseUrl.isBlank()) {
        // Search runs only when search mode is on and a non-blank base URL is given.
        val searchResult = SearchService.search(userMsg, searchBaseUrl)
        // Empty results and results carrying the no-result or error marker are ignored.
        if (searchResult.isNotEmpty() &&
            !searchResult.contains(
                LiveLiterals.MainActivityKt.searchNoResultMarker,
            ) && !searchResult.contains(LiveLiterals.MainActivityKt.searchErrorMarker)
        ) {
            val finalQuery = LiveLiterals.MainActivityKt.searchResultPrefix + searchResult + LiveLiterals.MainActivityKt.searchResultSuffix + userMsg
            query = finalQuery
        }
    }

    val allMessages = mutableListOf<Message>()
    // A lone first message gets an extra leading message
    if (messages.size == LiveLiterals.MainActivityKt.singleMessageCount && messages.first().role == LiveLiterals.MainActivityKt.firstMessageUserRole) {
        allMessages.add(
            Message(
                LiveLiterals.MainActivityKt.systemRole,
                LiveLiterals.MainActivityKt.greetingText,
            ),
        )
    }
    // The history follows any leading message, so the model sees it first. Messages itself is not
    // modified here.
    allMessages.addAll(messages)
    // Only the request carries the search result; the shown history keeps what was typed.
    allMessages[allMessages.lastIndex] = allMessages.last().copy(content = query)

    val reply =
        chat(
            activeProvider.baseUrl,
            allMessages,
            activeProvider.apiKey,
            activeModel.name,
        )
    messages.add(Message(LiveLiterals.MainActivityKt.assistantRole, reply))
    setChatScreenLoading(isLoading, LiveLiterals.MainActivityKt.loadingDoneFlag)
}
