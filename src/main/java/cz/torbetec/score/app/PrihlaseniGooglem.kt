/*
 * Signs the user in with a Google account through Credential Manager and reports the outcome as
 * one Vysledek case. prihlas makes a fresh random nonce and puts its SHA-256 hex into the Google
 * ID option. It then requests a credential for the given activity and maps the response or the
 * exception to Ok, Zruseno, ZadnyUcet or Nepovedlo. The raw nonce comes back with the token, so a
 * receiver can hash it again and compare it with the nonce inside the token.
 */
package cz.torbetec.score.app

import android.app.Activity
import android.util.Log
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * Přihlášení přes Google (Credential Manager → Google `ID token`).
 * `nastaveno` říká, jestli je dodaný Google Web klientský ID a URL serveru.
 */
object PrihlaseniGooglem {
    private const val TAG = "PrihlaseniGooglem"
    private const val WEB_CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID"
    internal const val SERVER_URL = "https://projekt.example"

    /** Výsledek pokusu o přihlášení. */
    sealed interface Vysledek {
        /** Po úspěchu s ID tokenem a nonce, co šel do tokenu. */
        data class Ok(val idToken: String, val nonce: String) : Vysledek

        /** Uživatel flow zrušil — tiché, není to chyba. */
        data object Zruseno : Vysledek

        /** Na zařízení není žádný Google účet. */
        data object ZadnyUcet : Vysledek

        /** Jiné selhání — s důvodem. */
        data class Nepovedlo(val duvod: String) : Vysledek
    }

    /** Je vůbec co volat — dodané Google Web klientský ID i URL serveru. */
    val nastaveno: Boolean
        get() = WEB_CLIENT_ID.isNotBlank() && SERVER_URL.isNotBlank()

    /** Spustí Google flow (sáhne na system UI) — proto suspend. */
    suspend fun prihlas(aktivita: Activity): Vysledek {
        // Returns before any system UI is shown if either constant is blank.
        if (!nastaveno) return Vysledek.Nepovedlo("nenastaveno")
        val nonce = nahodnyNonce()
        // Do tokenu jde jen hash nonce, původní nonce se vrací volajícímu.
        val moznost = GetGoogleIdOption.Builder()
            .setFilterByAuthorizedAccounts(false)
            .setServerClientId(WEB_CLIENT_ID)
            .setNonce(sha256(nonce))
            .build()
        // setFilterByAuthorizedAccounts(false) above makes the request offer every Google account
        // on the device, not only those that already authorized this client.
        val pozadavek = GetCredentialRequest.Builder()
            .addCredentialOption(moznost)
            .build()
        // The cancellation and no-credential catches come before GetCredentialException because
        // both extend it. Other exception types are not caught here and reach the caller.
        return try {
            val odpoved = CredentialManager.create(aktivita).getCredential(aktivita, pozadavek)
            val credential = odpoved.credential
            // Only a CustomCredential of the Google ID token type is parsed; any other credential
            // ends as Nepovedlo("neznámý typ").
            if (credential is CustomCredential &&
                credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL
            ) {
                val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
                Vysledek.Ok(idToken, nonce)
            } else {
                Vysledek.Nepovedlo("neznámý typ")
            }
        } catch (e: GetCredentialCancellationException) {
            Vysledek.Zruseno
        } catch (e: NoCredentialException) {
            Vysledek.ZadnyUcet
        } catch (e: GetCredentialException) {
            Log.w(TAG, "přihlášení Googlem selhalo: " + e.javaClass.simpleName)
            // Only the exception's simple class name is logged and returned, never its message.
            Vysledek.Nepovedlo(e.javaClass.simpleName)
        }
    }

    /**
     * 24 random bytes become 48 lowercase hex characters, two per byte: a byte of -1 gives "ff"
     * and 10 gives "0a".
     */
    private fun nahodnyNonce(): String {
        val bajty = ByteArray(24)
        SecureRandom().nextBytes(bajty)
        return bajty.joinToString("") { "%02x".format(it) }
    }

    /**
     * Hashes the UTF-8 bytes of text and hex-encodes the 32-byte digest the same way, so every
     * result is 64 characters.
     */
    private fun sha256(text: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray(Charsets.UTF_8))
        return digest.joinToString("") { "%02x".format(it) }
    }
}
