package com.galvanix.agent

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit

object Updater {

    /** Manifest di un aggiornamento pubblicato. */
    class Manifest(val version: String, val versionName: String)

    /** Aggiornamento scaricato e verificato, pronto da installare. */
    class Pronto(val manifest: Manifest, val apk: ByteArray)

    /** Esito che ferma prepare prima che ci sia un aggiornamento pronto. */
    class Fermo(val result: UpdateResult) : Exception(result.toString())

    /** Controlla, scarica, VERIFICA (sha+firma) e installa un eventuale update.
     *  DEFAULT-SAFE: l'install parte SOLO se la verifica passa. */
    suspend fun checkAndInstall(ctx: Context): UpdateResult = try {
        prepare(ctx)?.let { install(ctx, it) } ?: UpdateResult.UpToDate("0.37")
    } catch (e: Fermo) {
        e.result
    } catch (e: Exception) {
        // Turns any failure into Error, which the worker retries.
        UpdateResult.Error(e.message ?: e.javaClass.simpleName)
    }

    /** Controlla, scarica e VERIFICA un eventuale update: null se l'app è aggiornata; ogni altro
     *  esito (non arruolato, permesso, errore, firma) arriva come Fermo. */
    suspend fun prepare(ctx: Context): Pronto? = withContext(Dispatchers.IO) {
        Config.load(ctx)
        // Without a token every request would be unauthenticated, so no network call is made.
        if (!Config.isEnrolled(ctx) || Config.API_TOKEN.isEmpty()) {
            throw Fermo(UpdateResult.NotEnrolled)
        }
        // 5min: l'APK scaricato arriva tutto in memoria prima del controllo/hash/verifica.
        val client = OkHttpClient.Builder()
            .callTimeout(5, TimeUnit.MINUTES)
            .build()
        // 1) manifest per la piattaforma
        val man = client.newCall(request("/updates/android")).execute().use { r ->
            if (r.code == 404) return@withContext null
            if (r.code != 200) throw Fermo(UpdateResult.Error("HTTP ${r.code}"))
            // A missing body parses as an empty object, which gives version_code 0 and so up
            // to date.
            JSONObject(r.body?.string() ?: "{}")
        }
        val vcode = man.optInt("version_code", 0)
        // A missing version_code (optInt gives 0) also lands here.
        if (vcode <= 37) {
            return@withContext null
        }
        // Checked before the download, so no APK is fetched when it could not be installed.
        if (!ctx.packageManager.canRequestPackageInstalls()) {
            throw Fermo(UpdateResult.NoPermission)
        }
        // 2) scarica l'APK
        val apk = client.newCall(request("/updates/android/file")).execute().use { r ->
            if (r.code != 200) throw Fermo(UpdateResult.Error("download HTTP ${r.code}"))
            // The whole APK is held in memory. The same bytes are hashed, verified and
            // installed.
            r.body?.bytes() ?: throw Fermo(UpdateResult.Error("download vuoto"))
        }
        // 3) VERIFICA: sha256 + firma ECDSA detached. Se non torna → NIENTE install.
        val version = man.optString("version")
        val sha = man.optString("sha256")
        val sig = man.optString("signature")
        // The version is inside the signed message, so a manifest that states another version
        // fails here.
        if (!UpdateVerify.verify("android", version, sha, sig, apk)) {
            Log.w("Updater", "aggiornamento $vcode: firma/sha NON validi, scartato")
            throw Fermo(UpdateResult.BadSignature)
        }
        // Display name only. It falls back to the numeric code.
        val versionName = man.optString("version_name", vcode.toString())
        Pronto(Manifest(version, versionName), apk)
    }

    /** Installa un aggiornamento che prepare ha verificato. */
    suspend fun install(ctx: Context, p: Pronto): UpdateResult = withContext(Dispatchers.IO) {
        val apk = p.apk
        val versionName = p.manifest.versionName
        // 4) su MIUI/Xiaomi niente install silenzioso: SALVA l'APK verificato
        //    e fallo confermare a mano.
        if (isMiui()) {
            // This runs only after verification, so the saved file is always a verified APK.
            return@withContext UpdateResult.Confirm(versionName, viewIntent(ctx, saveApk(ctx, apk)))
        }
        // 5) altrimenti install silenzioso; l'APK resta salvato anche per l'install manuale.
        saveApk(ctx, apk)
        // Installs from the in-memory bytes, not from the saved file.
        install(ctx, apk)
        UpdateResult.Installing(versionName)
    }

    private fun request(path: String): Request =
        Request.Builder()
            .url(Config.httpBase + path)
            .header("X-API-Token", Config.API_TOKEN)
            .get()
            .build()

    /** Telefono Xiaomi/Redmi/POCO o con MIUI? Lì si usa il percorso manuale
     *  "Conferma aggiornamento". */
    fun isMiui(): Boolean {
        // Lowercased so that "Xiaomi" or "POCO" also match.
        val byMaker = Build.MANUFACTURER.lowercase() in setOf("xiaomi", "redmi", "poco")
        // SystemProperties is reached by reflection. Any failure counts as false.
        val byProp = runCatching {
            (Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java).invoke(null, "ro.miui.ui.version.name") as? String)
                .orEmpty().isNotEmpty()
        }.getOrDefault(false)
        return byMaker || byProp
    }

    /** Salva l'APK scaricato in cache e restituisce il file salvato. */
    @Throws(IOException::class)
    fun saveApk(ctx: Context, apk: ByteArray): File {
        val dir = File(ctx.cacheDir, "updates").apply { mkdirs() }
        // The fixed name means each save replaces the previous APK, and savedApk finds it.
        return File(dir, "blocker-update.apk").apply { writeBytes(apk) }
    }

    /** L'APK già scaricato e pronto per l'install manuale, se esiste. */
    fun savedApk(ctx: Context): File? =
        File(File(ctx.cacheDir, "updates"), "blocker-update.apk").takeIf { it.exists() }

    /** Intent di install manuale: il package installer legge il file via content:// (FileProvider). */
    fun viewIntent(ctx: Context, file: File): Intent {
        // The authority must match a FileProvider declared as "<packageName>.updates" that covers
        // the cache "updates" directory.
        val uri = FileProvider.getUriForFile(ctx, "${ctx.packageName}.updates", file)
        return Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    /** Install SILENZIOSO via session API. */
    @Throws(IOException::class)
    internal fun install(ctx: Context, apk: ByteArray) {
        val pi = ctx.packageManager.packageInstaller
        val params = android.content.pm.PackageInstaller.SessionParams(
            android.content.pm.PackageInstaller.SessionParams.MODE_FULL_INSTALL,
        ).apply {
            setAppPackageName(ctx.packageName)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // niente prompt utente anche su API 31+
                setRequireUserAction(android.content.pm.PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED)
            }
        }
        val sessionId = pi.createSession(params)
        pi.openSession(sessionId).use { session ->
            try {
                // lo stream di scrittura va chiuso prima del commit
                session.openWrite("blocker.apk", 0, apk.size.toLong()).use { out ->
                    out.write(apk)
                    // Flushes the data to disk before the stream closes and the session commits.
                    session.fsync(out)
                }
                // The sessionId request code keeps one PendingIntent per session. FLAG_MUTABLE lets
                // the installer add its status extras.
                val piCallback = PendingIntent.getBroadcast(
                    ctx, sessionId,
                    Intent(ctx, UpdateInstallReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
                )
                session.commit(piCallback.intentSender) // il risultato arriva a UpdateInstallReceiver
            } catch (e: Exception) {
                session.abandon()
                throw e
            }
        }
    }
}
