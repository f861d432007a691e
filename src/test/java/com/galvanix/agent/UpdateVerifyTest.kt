/*
 * Signs an update message with a fresh P-256 key and checks that UpdateVerify accepts it only when
 * the bytes, version, hash and signature all match.
 */
package com.galvanix.agent

import java.security.KeyPairGenerator
import java.security.Signature
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class UpdateVerifyTest {
    @Test fun acceptsOnlyTheSignedFileWithItsHash() {
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        // The public key is passed as its X.509 encoding in Base64.
        val pub = Base64.getEncoder().encodeToString(keys.public.encoded)
        val apk = "apk bytes".toByteArray()
        val sha = UpdateVerify.sha256Hex(apk)
        fun sign(msg: String) = Base64.getEncoder().encodeToString(
            Signature.getInstance("SHA256withECDSA").apply { initSign(keys.private); update(msg.toByteArray()) }.sign())
        // The signed message joins a fixed prefix, the platform, the version and the file's hash
        // with "|".
        val sig = sign("blocker-update|android|1.2|$sha")

        assertTrue(UpdateVerify.verify("android", "1.2", sha, sig, apk, pub))
        // Different bytes, a different version and an undecodable signature are each refused on
        // their own.
        assertFalse(UpdateVerify.verify("android", "1.2", sha, sig, "other bytes".toByteArray(), pub))
        assertFalse(UpdateVerify.verify("android", "1.3", sha, sig, apk, pub))
        assertFalse(UpdateVerify.verify("android", "1.2", sha, "not base64!", apk, pub))
    }
}
