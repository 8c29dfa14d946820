/*
 * Renders one chat message, picked by index from a shared list, as a full-width card inside a lazy
 * list. The card's color depends on whether the message role equals the user role constant, and
 * the card body is handed to ChatBubbleContent.
 */
package com.example.aiagent

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ChatItemContent(
    private val items: List<Message>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // index must lie within items. An out-of-range index throws instead of rendering nothing.
        val msg = items[index]
        val isUser = msg.role == LiveLiterals.MainActivityKt.userRole
        Card(
            modifier = Modifier.fillMaxWidth()
                .padding(vertical = LiveLiterals.MainActivityKt.cardVerticalPadding.dp),
            colors =
            CardDefaults.cardColors(
                containerColor =
                if (isUser) {
                    // User messages get the primary container color and every other role gets the
                    // secondary one, which keeps the two sides visually distinct.
                    MaterialTheme.colorScheme.primaryContainer
                } else {
                    MaterialTheme.colorScheme.secondaryContainer
                },
            ),
            content = { ChatBubbleContent(isUser = isUser, msg = msg) },
        )
    }
}
