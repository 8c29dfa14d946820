/*
 * Tests for the files tab and FileManager. The UI tests cover sorting, sizes and moving between
 * folders, creating files and folders, opening a file and handing it to the chat, and analysing an
 * APK. The direct tests cover cutting large files, backup limits, backups kept on delete,
 * renaming, and falling back to a default workspace.
 */
package com.example.aiagent

import androidx.compose.ui.test.onNodeWithText
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilesTest : AppTestBase() {
    /**
     * Launches the app, opens the files tab and waits until every given name is shown.
     */
    private fun openFiles(vararg names: String) {
        launch()
        click("文件")
        names.forEach { waitFor(it) }
    }

    /**
     * The y position in the root, used to compare on-screen order.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test fun browseSortsEntriesShowsSizesAndMovesBetweenFolders() {
        workspace.mkdirs()
        File(workspace, "c.txt").writeText("c")
        File(workspace, "a.txt").writeBytes(ByteArray(2048))
        File(workspace, "b").mkdir()
        File(workspace, "b/inner.txt").writeText("i")
        openFiles("a.txt", "b", "c.txt")
        // The folder b sits between a.txt and c.txt, so entries are ordered by name, not folders
        // first.
        assertTrue(top("a.txt") < top("b") && top("b") < top("c.txt"))
        // 2048 bytes shows as "2 KB", and the folder with one child shows "1 项".
        waitFor("2 KB")
        waitFor("1 项")
        click("b")
        waitFor("inner.txt")
        waitFor(File(workspace, "b").absolutePath)
        click("上一级")
        waitFor("c.txt")
    }

    @Test fun createDialogMakesFilesAndFoldersButNotBlankNames() {
        openFiles("新建")
        click("新建")
        // Pressing create with an empty name keeps the dialog open. The test then finds exactly
        // two entries.
        click("创建")
        waitFor("创建")
        type("名称", "notes.md")
        click("创建")
        waitFor("notes.md")
        click("新建")
        click("文件夹")
        type("名称", "docs")
        click("创建")
        waitFor("docs")
        assertTrue(File(workspace, "notes.md").isFile)
        assertTrue(File(workspace, "docs").isDirectory)
        assertEquals(2, workspace.list()!!.size)
    }

    @Test fun openedFileIsReadAndHandedToTheChat() {
        seedProvider()
        replyWith("这是一个笔记")
        workspace.mkdirs()
        File(workspace, "note.txt").writeText("第一行内容")
        openFiles("note.txt")
        click("note.txt")
        waitFor("第一行内容")
        click("发送到对话")
        // Sending closes the file view. The chat request then carries the content after a fixed
        // prefix.
        rule.onNodeWithText("发送到对话").assertDoesNotExist()
        click("对话")
        waitFor("这是一个笔记")
        assertTrue(server.takeRequest().body.readUtf8().contains("请分析以下文件内容：\\n第一行内容"))
    }

    @Test fun largeFileIsCutWithItsSize() = runBlocking {
        // Holds 400,000 characters of 3 UTF-8 bytes each, which is 1,200,000 bytes. That is
        // 1,200,000 / 1,048,576 ≈ 1.14, printed as "1.1 MB".
        val big = File(app.filesDir, "big.txt").apply { writeText("字".repeat(400_000)) }
        val text = FileManager.readLargeFile(big)
        // The text is cut after exactly 30,000 characters and marked with "...".
        assertTrue(text.contains("字".repeat(30000) + "..."))
        assertFalse(text.contains("字".repeat(30001)))
        assertTrue(text.contains("大小: 1.1 MB"))
    }

    @Test fun apkIsAnalyzedIntoTheChatAndADamagedOneGivesAnErrorText() {
        workspace.mkdirs()
        ZipOutputStream(File(workspace, "app.apk").outputStream()).use { out ->
            ZipFile("target/resources.apk").use { apk ->
                apk.entries().toList().forEach { out.putNextEntry(ZipEntry(it.name)); apk.getInputStream(it).copyTo(out) }
            }
            // One-byte entries are enough for their names to appear in the analysis.
            listOf("classes.dex", "lib/arm64-v8a/libnative.so").forEach { out.putNextEntry(ZipEntry(it)); out.write(1) }
        }
        openFiles("app.apk")
        click("app.apk")
        click("对话")
        waitFor("包名: com.example.aiagent", substring = true)
        val analysis = rule.onNodeWithText("APK 分析", substring = true).fetchSemanticsNode().config
            .toString()
        listOf("android.permission.INTERNET", "com.example.aiagent.MainActivity", "classes.dex", "libnative.so")
            .forEach { assertTrue(it, analysis.contains(it)) }
        val damaged = File(app.filesDir, "bad.apk").apply { writeText("not a zip") }
        // A file that is not a zip gives an error text naming the file instead of throwing.
        assertTrue(runBlocking { ApkAnalyzer.analyze(damaged, app) }.startsWith("APK 分析失败 (bad.apk)"))
    }

    @Test fun fileManagerBacksUpRenamesAndFallsBack() = runBlocking {
        val dir = File(app.filesDir, "w").apply { mkdirs() }
        val file = File(dir, "f.txt")
        // Seven writes, with a short pause between them. Afterwards the file holds v6 and at most
        // five backups remain.
        repeat(7) { FileManager.writeFileWithBackup(file, "v$it"); Thread.sleep(5) }
        assertEquals("v6", file.readText())
        assertEquals(5, File(dir, ".ai_backup").list()!!.size)
        assertTrue(FileManager.deleteWithBackup(file))
        assertFalse(file.exists())
        // Deleting keeps a copy whose name contains "_deleted_", holding the last content.
        assertEquals("v6", File(dir, ".ai_backup").listFiles()!!.single { it.name.contains("_deleted_") }.readText())
        val other = FileManager.createFile(dir, "g.txt")
        assertTrue(FileManager.rename(other, "h.txt"))
        assertTrue(File(dir, "h.txt").exists())
        // A path under a regular file cannot be a folder, so initializeWorkspace returns
        // filesDir/AIAgent.
        assertEquals(File(app.filesDir, "AIAgent"), FileManager.initializeWorkspace(app, File(dir, "h.txt/sub").path))
    }
}
