package com.galvanix.agent.ui.blocco

import android.content.Context
import com.galvanix.agent.UsageCollector

// Today's foreground time per app, or an empty map if it can't be read.
internal suspend fun loadForegroundMsOrEmpty(context: Context): Map<String, Long> =
    runCatching { UsageCollector.foregroundMsToday(context) }.getOrDefault(emptyMap())
