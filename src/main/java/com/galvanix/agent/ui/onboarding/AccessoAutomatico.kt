/*
 * Runs the post-sign-in step dopoAccesso directly, with no credential check, passing the shared
 * onboarding state and manda set to false.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context

import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AccountApi

internal suspend fun accessoAutomatico(
    ctx: Context, store: OnboardingStore, avanti: () -> Unit,
    cfg: MutableState<AccountApi.AuthConfig?>, modo: MutableState<Modo>, errore: MutableState<String>,
) = dopoAccesso(ctx, store, avanti, cfg, modo, errore, manda = false)
