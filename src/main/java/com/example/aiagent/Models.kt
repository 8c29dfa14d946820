package com.example.aiagent

/**
 * role holds one of the role texts from LiveLiterals, such as userRole or assistantRole.
 */
data class Message(val role: String, val content: String)

/** A model of a provider; the id names it when it is made active and defaults to its name. */
data class ModelConfig(val name: String, val id: String = name)

data class ProviderConfig(
    val name: String,
    val baseUrl: String,
    val apiKey: String,
    val models: MutableList<ModelConfig> = mutableListOf(),
)

/**
 * Success carries nothing; Failure carries the text to show the user.
 */
sealed class ConnectivityResult {
    object Success : ConnectivityResult()
    data class Failure(val message: String) : ConnectivityResult()
}
