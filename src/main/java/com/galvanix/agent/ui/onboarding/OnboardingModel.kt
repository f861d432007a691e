package com.galvanix.agent.ui.onboarding

// Versione del testo di consenso.
const val CONSENSO_VERSIONE = 1
