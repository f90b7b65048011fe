/*
 * Generates a key pair for the given provider under keyStoreAlias, choosing a parameter spec by
 * API level. createKeyPair resolves a KeyPairGenerator from Koin with algorithm and provider as
 * parameters. It initializes the generator through one of the two private extensions and then
 * calls genKeyPair. Each extension returns the same generator via apply, so the when expression
 * yields it ready to generate.
 */
package app.crypto.keystore

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import app.extensions.isSdkAtLeast
import org.koin.core.KoinComponent
import org.koin.core.inject
import org.koin.core.parameter.parametersOf
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.util.Calendar
import javax.security.auth.x500.X500Principal

internal class KeyPairBuilder(
        private val context: Context,
        private val algorithm: String,
        private val keyStoreAlias: String,
        val provider: String
) : KoinComponent {

    fun createKeyPair(): KeyPair {
        // Delegated injection resolves the generator lazily, on first use inside the when below.
        val keyPairGenerator by inject<KeyPairGenerator> {
            parametersOf(algorithm, provider)
        }

        return when {
            isSdkAtLeast(Build.VERSION_CODES.M) -> keyPairGenerator.initKeyGenParameterSpec()
            else -> keyPairGenerator.initKeyPairGeneratorSpec()
        }.genKeyPair()
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun KeyPairGenerator.initKeyGenParameterSpec() = apply {
        // The purposes, ECB block mode and PKCS1 padding here match the "RSA/ECB/PKCS1Padding"
        // transformation that KeyStoreCipher uses, which the keystore requires when the cipher is
        // initialized.
        val builder = KeyGenParameterSpec.Builder(keyStoreAlias, KeyProperties.PURPOSE_ENCRYPT or
                KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setKeySize(2048)

        initialize(builder.build())
    }

    private fun KeyPairGenerator.initKeyPairGeneratorSpec() = apply {
        val calendar = Calendar.getInstance()
        // getTime returns a new Date, so moving the calendar forward afterwards leaves the start
        // date unchanged. The certificate is valid from now until 30 years later.
        val startDateTime = calendar.time

        calendar.add(Calendar.YEAR, 30)
        val endDateTime = calendar.time

        // The pre-M spec needs self-signed certificate details: a subject built from the alias, a
        // serial number and the validity window.
        val builder = KeyPairGeneratorSpec.Builder(context)
                .setAlias(keyStoreAlias)
                .setSubject(X500Principal("CN=$keyStoreAlias Certificate"))
                .setStartDate(startDateTime)
                .setEndDate(endDateTime)
                .setSerialNumber(BigInteger.valueOf(48923L))
                .setKeySize(2048)

        initialize(builder.build())
    }
}
