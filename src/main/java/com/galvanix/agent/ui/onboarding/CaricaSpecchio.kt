package com.galvanix.agent.ui.onboarding

import android.content.Context

// Raccoglie i dati dello specchio del telefono; chiamata da una coroutine.
suspend fun caricaSpecchio(ctx: Context): DatiTelefono.Specchio = DatiTelefono.specchio(ctx)
