package com.galvanix.agent.data.sync

/** Bilan d'un push : items acquittés, retentables et refusés. */
data class PushReport(
    val acked: Int = 0,
    val retriable: Int = 0,
    val refused: Int = 0,
)
