package com.example.aiagent

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app under Robolectric, its host here, and prints the texts its screen shows. */
@RunWith(RobolectricTestRunner::class)
class StartApp : AppTestBase() {
    @Test fun start() {
        launch()
        // Text holds a list per node, so flatMap prints every string, including several from one
        // merged node.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println(it.text) }
    }
}
