package com.galvanix.agent.data

object OutboxState {
    const val QUEUED = "queued"
    const val SENT = "sent"
    /**
     * observe() hardcodes 'acked', so this value must stay in step with it.
     */
    const val ACKED = "acked"
    /** Azione in attesa del tutore. Conta come outstanding. */
    const val AWAITING_GUARDIAN = "pending_guardian"
}
