package com.galvanix.agent.ui.impostazioni

import android.content.Context
import com.galvanix.agent.data.BlockerRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Letture sincrone della config in cache (quella che il pull scrive), per chi le fa durante la
 * composizione. Le stesse regole delle letture asincrone di ImpCategorie.kt.
 */
object ConfigStore {
    /** Soglia di sblocco in percentuale; 80 se mai sincronizzata o illeggibile. */
    fun getThreshold(ctx: Context): Int =
        runBlocking { BlockerRepository.get(ctx).configValue("unlock_threshold") }?.toDoubleOrNull()?.toInt() ?: 80

    fun getPrefs(ctx: Context): Map<String, String> = runBlocking { BlockerRepository.get(ctx).configFlow().first() }

    /** Stato dell'impegno come testo: “nessuno” o “in corso”. */
    fun getImpegno(ctx: Context): String = runBlocking { impegnoDi(BlockerRepository.get(ctx)) }
}
