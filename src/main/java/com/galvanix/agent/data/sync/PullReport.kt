package com.galvanix.agent.data.sync

/** Bilan d'un pull. */
data class PullReport(
    val upserted: Int = 0,
    val removed: Int = 0,
    val preserved: Int = 0,
)
