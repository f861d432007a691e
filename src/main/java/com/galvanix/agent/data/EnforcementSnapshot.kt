/*
 * Holds the app, site, keyword and time rules in one immutable object, so they can be passed and
 * read as a single value.
 */
package com.galvanix.agent.data

/**
 * The time rules appear twice, as parsed IntArray lists and as CSV strings, and nothing here keeps
 * the two forms in step.
 */
data class EnforcementSnapshot(
    val whitelist: Set<String>,
    val blacklistPermanent: Set<String>,
    val blacklistConditional: Set<String>,
    val appLimits: Map<String, Int>,
    val appSchedule: Map<String, IntArray>,
    val appLaunchLimits: Map<String, Int>,
    val appAttritoSec: Map<String, Int>,
    val appSilence: Set<String>,
    val sitesPermanent: Set<String>,
    val sitesConditional: Set<String>,
    val keywordsPermanent: Set<String>,
    val keywordsConditional: Set<String>,
    val timeRanges: List<IntArray>,
    val intervals: List<IntArray>,
    val timeRangesCsv: String,
    val intervalsCsv: String
)
