package com.galvanix.agent.ui.components

/**
 * Punto unico per le azioni di uscita: una guardia opzionale può intercettare
 * l'azione prima che venga eseguita.
 */
object Uscita {
    /**
     * Volatile so a guard set on one thread is seen by prova calls on other threads.
     */
    @Volatile
    var guardia: ((() -> Unit) -> Boolean)? = null

    /** Esegue `prosegui` a meno che la guardia registrata non lo intercetti
     *  (ritorna true). Senza guardia, o se la guardia ritorna false, l'azione
     *  viene eseguita direttamente. */
    fun prova(prosegui: () -> Unit) {
        // The guard receives prosegui so it can run it later. A null guard or a false result runs
        // it now.
        if (guardia?.invoke(prosegui) != true) prosegui()
    }
}
