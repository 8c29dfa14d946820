package com.example.aiagent

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration

object MemoryGuard {
    /**
     * Only one callback is kept; setting another replaces it.
     */
    private var lowMemoryCallback: () -> Unit = {}

    // Forwards the system's low-memory reports to the callback that is set last.
    private val callbacks = object : ComponentCallbacks2 {
        override fun onTrimMemory(level: Int) {
            // TRIM_MEMORY_UI_HIDDEN and the background levels are higher than
            // TRIM_MEMORY_RUNNING_LOW, so the callback also runs when the app's UI is hidden;
            // lower levels are ignored.
            if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) lowMemoryCallback()
        }

        override fun onLowMemory() = lowMemoryCallback()

        override fun onConfigurationChanged(newConfig: Configuration) {}
    }

    fun setLowMemoryCallback(callback: () -> Unit) {
        lowMemoryCallback = callback
    }

    /** Registers once with the application, however many activities call it. */
    fun registerMemoryMonitor(context: Context) {
        // Unregistering first keeps a repeated call from adding the same object twice; removing
        // one that is not registered does nothing.
        context.applicationContext.unregisterComponentCallbacks(callbacks)
        context.applicationContext.registerComponentCallbacks(callbacks)
    }

    fun forceGC() {
        System.gc()
        System.runFinalization()
    }

    /** Collects when the used share of the heap is above ratio. */
    fun tryReclaim(ratio: Float) {
        val runtime = Runtime.getRuntime()
        val used = runtime.totalMemory() - runtime.freeMemory()
        // For example, 200 MB used of a 256 MB maximum is 0.78; with a ratio of 0.8 nothing is
        // collected.
        if (used.toFloat() / runtime.maxMemory() > ratio) forceGC()
    }
}
