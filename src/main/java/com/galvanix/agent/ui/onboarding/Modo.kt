package com.galvanix.agent.ui.onboarding

/// Modalità del passo account.
internal enum class Modo { REGISTRA, ACCEDI, CODICE, DIMENTICATA, REIMPOSTA, GOOGLE_PW }
