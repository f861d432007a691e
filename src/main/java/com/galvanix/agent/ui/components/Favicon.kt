package com.galvanix.agent.ui.components

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import com.galvanix.agent.Config
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Favicon dei siti con cache a due livelli: memoria (per la sessione) + disco
 *  (persistente). `ricorda` ritorna null finché l'icona non c'è.
 *
 *  Il dominio finisce nell'URL del backend (/favicon/<dominio>). */
object Favicon {
    /**
     * Dot-separated labels of 1-63 chars with no hyphen at either end, then a letters-only TLD, so
     * dotted IPs never match.
     */
    private val DOMINIO = Regex("""^([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\.)+[a-z]{2,63}$""")

    private val mem = ConcurrentHashMap<String, ImageBitmap>()
    private val mancanti: MutableSet<String> =
        Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    private val inCorso: MutableSet<String> =
        Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())
    /**
     * Bumped after every finished download so that every caller of ricorda recomposes.
     */
    private var versione by mutableIntStateOf(0)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Riduce l'input a un dominio valido, o null se è un IP / una stringa casuale.
     *  Il dominio va in un URL: meglio non inviare al backend ciò che non è un host. */
    fun dominioDa(nome: String): String? {
        val d = nome.trim().lowercase().removePrefix("www.").substringBefore('/')
        // 253 is the DNS limit on a name's length.
        return d.takeIf { it.length in 4..253 && it.matches(DOMINIO) }
    }

    /** Restituisce la favicon se in cache; altrimenti null e la scarica in background
     *  (ricompone quando il download termina). */
    @Composable fun ricorda(dominio: String): ImageBitmap? {
        // Lettura dello stato: fa ricomporre quando `versione` cambia.
        val v = versione
        val bmp = mem[dominio]
        if (bmp != null) return bmp
        if (dominio in mancanti) return null
        val ctx = LocalContext.current.applicationContext
        // add returns false while a download is running, so each domain is fetched at most once at
        // a time.
        if (inCorso.add(dominio)) {
            scope.launch {
                try {
                    val scaricata = carica(ctx, dominio)
                    // Any null, a network error included, ends here; only a 404 is also cached on
                    // disk.
                    if (scaricata != null) {
                        mem[dominio] = scaricata
                    } else {
                        mancanti += dominio // evita di riprovare a ogni composizione
                    }
                } finally {
                    // In finally, so a throwing carica still frees the slot and triggers
                    // recomposition.
                    inCorso.remove(dominio)
                    withContext(Dispatchers.Main) { versione++ }
                }
            }
        }
        return null
    }

    private fun carica(ctx: Context, dominio: String): ImageBitmap? {
        val dir = File(ctx.cacheDir, "favicons").apply { mkdirs() }
        val f = File(dir, dominio)
        // A missing file has lastModified 0, which gives a huge age; exists() is checked as well.
        val eta = System.currentTimeMillis() - f.lastModified()
        // Positiva: 30gg. Negativa (0 byte): 1 giorno.
        val fresca = f.exists() &&
            ((f.length() > 0 && eta < 30L * 24 * 3600_000) ||
                (f.length() == 0L && eta < 24L * 3600_000))
        if (fresca) {
            // Negativa in cache: niente rete.
            return if (f.length() == 0L) null else decodifica(f.readBytes())
        }

        val bytes: ByteArray = try {
            val c = (URL("${Config.httpBase}/favicon/$dominio").openConnection() as HttpURLConnection).apply {
                connectTimeout = 6_000; readTimeout = 8_000
            }
            try {
                when (c.responseCode) {
                    200 -> c.inputStream.use { it.readBytes() }
                    // The empty body is written below as the one-day negative entry.
                    404 -> ByteArray(0) // negativa: 0 byte su disco
                    else -> return null
                }
            } finally {
                c.disconnect()
            }
        } catch (_: Exception) { return null }
        runCatching { f.writeBytes(bytes) } // fallire a salvare non deve impedire di mostrare
        return if (bytes.isEmpty()) null else decodifica(bytes)
    }

    // Un formato non decodificabile o un errore significano: niente icona.
    private fun decodifica(b: ByteArray): ImageBitmap? =
        runCatching { android.graphics.BitmapFactory.decodeByteArray(b, 0, b.size)?.asImageBitmap() }
            .getOrNull()
}
