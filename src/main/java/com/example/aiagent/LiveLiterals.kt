/*
 * Holds fixed values that the app reads, either as zero-argument functions or as vals on one
 * object, grouped by the code that uses them: the main activity, its tabs, building search links,
 * sending chat, the chat request and reply, the connection test, and the file screen. Changing a
 * value here changes it everywhere it is read. The key, header and path texts must keep matching
 * what the provider APIs accept.
 */
package com.example.aiagent

/**
 * The literals that the app's code reads through accessors, held in one object that is reached as
 * LiveLiterals.MainActivityKt and as `LiveLiterals$MainActivityKt`.
 */
object LiveLiterals {
    /**
     * This is a reference to the single object below, so both ways of reaching it read the same
     * values.
     */
    val MainActivityKt = `LiveLiterals$MainActivityKt`
}

object `LiveLiterals$MainActivityKt` {
    // MainActivity
    fun isLoadingInitial() = true
    fun darkModeInitial() = false
    fun logFileName() = "crash_log.txt"
    fun appendTextPrefix() = " 崩溃:\n"
    fun appendTextSuffix() = "\n\n"
    fun dialogTitle() = "程序出错"
    fun dialogMessagePrefix() = "发生未处理的错误: "
    fun dialogMessageSuffix() = "\n详细信息已写入日志文件"
    fun positiveButtonText() = "确定"
    fun dialogCancelable() = true
    fun clearCacheOnTrimMemory() = false
    /**
     * Only this flag is read by clearLowMemoryCache, which passes it as deleteFiles, so true means
     * a low-memory report also deletes the files in the cache folder.
     */
    fun clearCacheOnLowMemory() = true
    fun permissionDeniedToast() = "无法打开文件访问权限设置，请手动授权"
    fun requestPermissionsCode() = 100
    fun pathSplitDelimiter() = ":"
    fun pathSplitThreshold() = 1
    fun pathPrefix() = "/storage/emulated/0/"
    fun pathIndex() = 1
    fun pathElseFallback() = ""
    fun displayNameFallback() = ""
    fun pathCatchFallback() = ""

    // Tabs: the labels and the index each tab's screen is shown for
    fun `Int$arg_0$call_mutableStateOf$fun_$anonymous$$arg_0$call_remember$val_selectedTab$delegate$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = 0
    /**
     * The four labels go from first to fourth tab, and the functions returning 0 to 3 after them
     * are the indices that pick each screen; a label and its screen stay matched only while both
     * keep the same order.
     */
    fun `String$0$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "对话"
    fun `String$1$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "文件"
    fun `String$2$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "终端"
    fun `String$3$vararg$arg_0$call_listOf$val_tabs$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "设置"
    fun `Int$arg_1$call_EQEQ$cond$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = 0
    fun `Int$arg_1$call_EQEQ$cond_1$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = 1
    fun `Int$arg_1$call_EQEQ$cond_2$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = 2
    fun `Int$arg_1$call_EQEQ$cond_3$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = 3
    fun `String$arg_1$call_$init$$branch$when$arg_0$call_FileScreen$branch_1$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "workspace"
    fun `String$arg_1$call_makeText$$this$call_show$branch$if$fun_$anonymous$$arg_2$call_launch$fun_$anonymous$$arg_7$call_SettingsScreen$branch_3$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "已恢复默认供应商"
    fun `String$arg_1$call_makeText$$this$call_show$else$if$fun_$anonymous$$arg_2$call_launch$fun_$anonymous$$arg_7$call_SettingsScreen$branch_3$when$else$if$fun_$anonymous$$arg_3$call_Box$fun_$anonymous$$arg_9$call_Scaffold$fun_$anonymous$$arg_3$call_MaterialTheme$fun_$anonymous$$arg_1$call_setContent$fun_onCreate$class_MainActivity`() = "恢复默认供应商失败"

    // SearchService / SearchQueryLambda
    fun `String$arg_1$call_encode$val_encodedQuery$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() = "UTF-8"
    fun `String$arg_0$call_contains$cond$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() = "baidu"
    fun `String$0$str$branch$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() = "https://www.baidu.com/s?wd="
    fun `String$2$str$branch$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() = "&ie=utf-8"
    fun `String$arg_0$call_contains$cond_1$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() = "bing"
    fun `String$0$str$branch_1$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() = "https://cn.bing.com/search?q="
    /**
     * This reads the marker val declared further down; the object's vals are set when the object
     * is created, before any of its functions can be called from outside, so the value is already
     * there.
     */
    fun `String$else$when$val_url$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() = searchNoResultMarker
    fun `String$0$str$try$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() = "搜索链接: "
    fun `String$catch$fun_$anonymous$$arg_1$call_withContext$fun_search$class_SearchService`() = searchErrorMarker

    // Chat send
    val searchNoResultMarker = "未设置搜索网址"
    val searchErrorMarker = "搜索失败"
    val searchResultPrefix = "以下是联网搜索的结果：\n"
    /**
     * Both texts end in newlines, so anything joined after each one starts on a new line.
     */
    val searchResultSuffix = "\n\n请结合以上信息回答：\n"
    val singleMessageCount = 1
    val firstMessageUserRole = "user"
    val systemRole = "system"
    val greetingText = "你是一个乐于助人的 AI 助手，请用中文回答。"
    val assistantRole = "assistant"
    val loadingDoneFlag = false
    /**
     * ChatScreen writes user messages with userRole, and its send effect checks the last message
     * against the same val; firstMessageUserRole holds the same text separately, so changing one
     * leaves the other unchanged.
     */
    val userRole = "user"
    val cardVerticalPadding = 4

    // chat(): request and reply
    val tryReclaimFloatArg = 0.8f
    val claudeNativeMarkerText = "anthropic"
    val claudeNativeExcludedMarkerText = "/openai"
    val takeLastCountArg = 10
    val authHeaderNameText = "x-api-key"
    val versionHeaderNameText = "anthropic-version"
    val versionHeaderValueText = "2023-06-01"
    val extraHeaderNameText = "Accept"
    val extraHeaderValueText = "application/json"
    val modelKeyText = "model"
    val maxTokensKeyText = "max_tokens"
    /**
     * The chat request allows up to 4096 tokens, while the connection test below asks for only 5.
     */
    val maxTokensValueArg = 4096
    val messagesKeyText = "messages"
    val systemRoleText = "system"
    val roleKeyText = "role"
    val contentKeyText = "content"
    val authHeaderNameOtherText = "Authorization"
    val authPrefixText = "Bearer "
    val otherHeaderNameText = "Accept"
    val otherHeaderValueText = "application/json"
    val modelKeyOtherText = "model"
    val streamKeyText = "stream"
    val streamValueFlag = false
    val messagesKeyOtherText = "messages"
    val roleKeyOtherText = "role"
    val otherContentKeyText = "content"
    val jsonMediaTypeText = "application/json; charset=utf-8"
    val claudeUrlSuffixText = "/v1/messages"
    val otherUrlSuffixText = "/chat/completions"
    val emptyBodyText = ""
    /**
     * Each status code is paired with the message after it; chat and the connection test keep
     * separate pairs, and only the test has one for 404.
     */
    val errorCode1Int = 401
    val errorMsg1Text = "API Key 无效或已过期 (401)"
    val errorCode2Int = 403
    val errorMsg2Text = "没有访问权限 (403)"
    val errorCode3Int = 429
    val errorMsg3Text = "请求过于频繁或额度不足 (429)"
    val errorCode4Int = 500
    val errorMsg4Text = "服务器内部错误 (500)"
    val errorPrefixText = "请求失败: "
    val errorSeparatorText = " - "
    val errorBodyKeyText = "error"
    val claudeContentKeyText = "content"
    val claudeIndexInt = 0
    val claudeTextKeyText = "text"
    val choicesKeyText = "choices"
    val choiceIndexInt = 0
    val messageKeyText = "message"
    val messageContentKeyText = "content"
    val exceptionPrefixText = "请求异常: "

    // testConnection()
    val connectTimeoutLong = 10L
    val readTimeoutLong = 30L
    val modelKeyTestText = "model"
    val messagesKeyTestText = "messages"
    val roleKeyTestText = "role"
    val userRoleTestText = "user"
    val contentKeyTestText = "content"
    val testPromptTestText = "Hi"
    val maxTokensKeyTestText = "max_tokens"
    /**
     * The short prompt combined with a 5-token limit keeps a successful test reply to a few tokens
     * at most.
     */
    val maxTokensTestInt = 5
    val streamKeyTestText = "stream"
    val streamTestFlag = false
    val chatPathSuffixText = "/chat/completions"
    val authHeaderTestText = "Authorization"
    val bearerPrefixTestText = "Bearer "
    val versionHeaderTestText = "anthropic-version"
    val versionValueTestText = "2023-06-01"
    val emptyBodyTestText = ""
    val errorCode1TestInt = 401
    val errorMsg1TestText = "API Key 无效 (401)"
    val errorCode2TestInt = 403
    val errorMsg2TestText = "没有访问权限 (403)"
    val errorCode3TestInt = 404
    val errorMsg3TestText = "接口地址不存在 (404)，请检查 Base URL"
    val errorCode4TestInt = 429
    val errorMsg4TestText = "请求过于频繁或额度不足 (429)"
    val errorPrefixTestText = "连接失败: "
    val errorSeparatorTestText = " - "
    val errorBodyKeyTestText = "error"
    /**
     * Timeouts and hosts that cannot be resolved get their own messages; any other exception is
     * shown after exceptionPrefixTestText.
     */
    val timeoutMsgText = "连接超时，请检查网络或 Base URL"
    val unknownHostMsgText = "无法解析主机，请检查 Base URL"
    val exceptionPrefixTestText = "连接异常: "

    // Files
    val createNameReset = ""
    /**
     * The create-dialog reset values are false and an empty name, and the two chip values are the
     * opposite states that the file and folder chips set.
     */
    val showCreateDialogReset = false
    val hideCreateDialogValue = false
    val filterChipOneValue = false
    val filterChipTwoValue = true
    val apkExtension = ".apk"
    val analysisRole = "assistant"
    val showContentFlag = true
    val itemPaddingDp = 12
    val spacingDp = 8
    val colorDirTint = 0xFFFFA000
    val weightValue = 1f
    val nullFileCount = 0
    val countSuffix = " 项"
    val sizeDivisor = 1024
    val sizeSuffix = " KB"
}
