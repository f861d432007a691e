/*
 * Hands the account step's post-login work to the shared dopoAccesso routine, passing its state
 * holders through unchanged.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import com.galvanix.agent.data.AccountApi

/**
 * Always passes false as the last argument to dopoAccesso.
 */
internal suspend fun accountPassoDopoAccesso(
    ctx: Context, store: OnboardingStore, avanti: () -> Unit,
    cfg: androidx.compose.runtime.MutableState<AccountApi.AuthConfig?>,
    modo: androidx.compose.runtime.MutableState<Modo>,
    errore: androidx.compose.runtime.MutableState<String>,
) = dopoAccesso(ctx, store, avanti, cfg, modo, errore, false)
