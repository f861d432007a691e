package com.galvanix.agent

import java.io.IOException
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/** Verifica di un aggiornamento OTA prima di installarlo.
 *  Doppio controllo: SHA-256 del file + firma ECDSA detached del manifest.
 *  Firma = base64 di:  "blocker-update|<platform>|<version>|<sha256>"
 *  contro la chiave pubblica P-256 di rilascio. */
object UpdateVerify {

    // Pubkey ECDSA P-256 di rilascio (X.509/SPKI DER, base64)
    const val PUBKEY_B64 =
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEmQCBylFhevFYuiG2KLrcnqLTnFD" +
        "hfT6e6V0MP+A3OuxI8SwhSTuSdmTnJh7xd9q1KRh1aEVr0sQiT3C3+nlevw=="

    /**
     * Each byte becomes two lowercase hex digits (-1 gives "ff"), so a 32-byte digest is 64
     * characters. The manifest's sha must use the same lowercase form.
     */
    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun sha256Hex(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

    /** true SOLO se sha256 del file combacia E la firma detached è valida. */
    fun verify(
        platform: String,
        version: String,
        sha: String,
        signatureB64: String,
        data: ByteArray,
        pubKeyB64: String = PUBKEY_B64,
    ): Boolean = try {
        // The sha is also part of the signed message, so a valid signature binds these exact bytes
        // to this platform and version.
        if (sha256Hex(data) != sha) false
        else {
            val pub = KeyFactory.getInstance("EC")
                .generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(pubKeyB64)))
            val sig = Signature.getInstance("SHA256withECDSA").apply {
                initVerify(pub)
                // Must match the signed string byte for byte, with the same field order and
                // separators.
                update("blocker-update|$platform|$version|$sha".toByteArray(Charsets.UTF_8))
            }
            sig.verify(Base64.getDecoder().decode(signatureB64))
        }
    } catch (_: Exception) {
        // Bad base64, a malformed key or a bad signature counts as rejection, never as an
        // exception.
        false
    }
}
