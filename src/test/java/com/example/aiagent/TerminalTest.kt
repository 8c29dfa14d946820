/*
 * Runs shell commands through the app's terminal screen and checks their output: the workspace
 * path is saved first, so `ls` lists a file written into it, and a failing `ls` must show its
 * error text and exit code.
 */
package com.example.aiagent

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TerminalTest : AppTestBase() {
    @Test fun commandsRunInTheWorkspaceAndFailuresShowTheirExitCode() {
        launch()
        click("文件")
        waitFor(workspace.absolutePath)
        kotlinx.coroutines.runBlocking { store.saveWorkspacePath(workspace.absolutePath) }
        File(workspace, "readme.txt").writeText("x")
        click("终端")
        type(null, "echo 你好")
        click("运行")
        waitFor("$ echo 你好\n你好", substring = true)
        type(null, "ls")
        click("运行")
        waitFor("readme.txt", substring = true)
        type(null, "ls no-such-file")
        click("运行")
        waitFor("No such file", substring = true)
        // `ls` on a missing name is expected to exit with code 2, which the terminal appends after
        // the command's output.
        waitFor("[退出码 2]", substring = true)
    }
}
