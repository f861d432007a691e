/*
 * Sealed outcomes of applying a change: applied (maybe pending), awaiting guardian, blocked by
 * impegno with optional endsAt, or removed.
 */
package com.galvanix.agent.data

/** Esito dell'applicazione di una modifica. */
sealed class ChangeResult {
    data class Applied(val pending: Boolean) : ChangeResult()
    object AwaitingGuardian : ChangeResult()
    data class BlockedByImpegno(val endsAt: Long?) : ChangeResult()
    object Removed : ChangeResult()
}
