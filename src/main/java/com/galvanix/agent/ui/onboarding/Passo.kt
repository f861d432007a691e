package com.galvanix.agent.ui.onboarding

/**
 * Steps are saved by name, so renaming a constant sends users with saved progress back to
 * BENVENUTO.
 */
enum class Passo {
    BENVENUTO,
    DISTRAZIONI,
    ORE,
    SCOPO,
    USO,
    SPECCHIO,
    COSA,
    OBIETTIVO,
    ACCOUNT,
    CONSENSO,
    ACCESSIBILITA,
    OVERLAY,
    NOTIFICHE,
    BATTERIA,
    PROVA,
    PRONTO,
    ;

    /** Passi dove e' necessario concedere un permesso Android. */
    val permesso: Boolean get() = this in setOf(USO, ACCESSIBILITA, OVERLAY, NOTIFICHE, BATTERIA)

    /** Passi mostrati solo ai nuovi utenti. */
    val soloNuovi: Boolean get() = this in setOf(
        BENVENUTO, DISTRAZIONI, ORE, SCOPO, USO, SPECCHIO, COSA, OBIETTIVO, PROVA,
    )
}
