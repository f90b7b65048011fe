/*
 * Encrypts and decrypts strings with an RSA key pair kept in AndroidKeyStore, with Base64 for the
 * ciphertext. The key pair is resolved lazily on the first encrypt or decrypt, so the keystore
 * read, or key generation on a first run, happens then. encrypt splits the UTF-8 bytes into chunks
 * that each become one modulus-sized block. decrypt walks the decoded bytes in those block lengths
 * and joins the plaintext chunks before building the string.
 */
package app.crypto.keystore

import android.content.Context
import android.util.Base64
import java.security.KeyPair
import java.security.KeyStore
import java.security.PrivateKey
import java.security.interfaces.RSAPublicKey
import javax.crypto.Cipher

open class KeyStoreCipher(context: Context) {

    // Reuses the stored key pair, or generates one on first use
    private val keyPair: KeyPair? by lazy {
        readKeyPair("cadence_key_store_alias") ?: KeyPairBuilder(context, "RSA", "cadence_key_store_alias", "AndroidKeyStore")
                .createKeyPair()
    }

    /**
     * AndroidKeyStore must be loaded with a null parameter before its entries can be read.
     */
    private fun loadKeyStore(): KeyStore =
            KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    /**
     * Returns null unless both the private key and the certificate's public key exist, which makes
     * the lazy initializer generate a new pair.
     */
    private fun readKeyPair(alias: String): KeyPair? {
        val keyStore = loadKeyStore()
        val privateKey = keyStore.getKey(alias, null) as PrivateKey?
        val publicKey = keyStore.getCertificate(alias)?.publicKey

        return if (privateKey != null && publicKey != null) {
            KeyPair(publicKey, privateKey)
        } else null
    }

    open fun encrypt(input: String?): String? {
        // Null or blank input is returned unchanged, so bytes is never empty and reduce has at
        // least one element.
        if (input.isNullOrBlank()) return input
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.ENCRYPT_MODE, keyPair?.public)
        // PKCS#1 padding takes 11 bytes of each block, so longer input is encrypted block by block.
        val bytes = input.toByteArray()
        val blockSize = keySizeInBytes() - 11
        // With a 2048-bit key, blockSize is 245, and 500 bytes give offsets 0, 245 and 490 with
        // lengths 245, 245 and 10. That produces three 256-byte blocks, 768 bytes before Base64.
        val encrypted = (bytes.indices step blockSize).map { cipher.doFinal(bytes, it, minOf(blockSize, bytes.size - it)) }
        return Base64.encodeToString(encrypted.reduce(ByteArray::plus), Base64.DEFAULT)
    }

    open fun decrypt(cipherText: String?): String? {
        if (cipherText.isNullOrBlank()) return cipherText
        val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
        cipher.init(Cipher.DECRYPT_MODE, keyPair?.private)
        val bytes = Base64.decode(cipherText, Base64.DEFAULT)
        // Each ciphertext block is exactly the modulus length, so input must be a whole number of
        // blocks, as encrypt produces.
        val blockSize = keySizeInBytes()
        return String((bytes.indices step blockSize).map { cipher.doFinal(bytes, it, blockSize) }.reduce(ByteArray::plus))
    }

    /**
     * Rounds the modulus bit length up to whole bytes, so 2048 bits gives (2048 + 7) / 8 = 256.
     */
    private fun keySizeInBytes() = ((keyPair?.public as RSAPublicKey).modulus.bitLength() + 7) / 8
}
