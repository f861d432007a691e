/*
 * Suspending loader that returns whatever DatiTelefono.appSuggerite yields for the captured ctx.
 */
package com.galvanix.agent.ui.onboarding

import android.content.Context
import kotlinx.coroutines.CoroutineScope

class CosaSchermataCaricaApp(private val ctx: Context) {
    suspend fun invoke(scope: CoroutineScope): List<DatiTelefono.AppUso> = DatiTelefono.appSuggerite(ctx)
}
