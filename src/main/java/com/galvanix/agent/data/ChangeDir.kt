package com.galvanix.agent.data

/** Direzione di una modifica. */
object ChangeDir {
    /**
     * Values are stored as plain lowercase strings, so comparisons must match these exact
     * literals.
     */
    const val STRENGTHEN = "strengthen"
    const val LOOSEN = "loosen"
}
