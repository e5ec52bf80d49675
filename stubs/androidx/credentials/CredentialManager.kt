/*
 * Stand-in for androidx.credentials (CredentialManager, GetCredentialRequest, CredentialOption,
 * GetCredentialResponse, Credential, CustomCredential; not served on Maven Central): a sign-in
 * without Google. getCredential answers with a Google ID token credential for the account the run
 * names (CredentialManager.ucetGoogle, or -Dscoretap.ucet=<email>); the token is the plain string
 * "google:<email>", which the local replacement server accepts. No account named →
 * NoCredentialException.
 */
package androidx.credentials

import android.content.Context
import android.os.Bundle
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential

class CredentialManager private constructor() {

    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val ucet = ucetGoogle ?: throw NoCredentialException()
        return GetCredentialResponse(GoogleIdTokenCredential.doBalicku("google:$ucet"))
    }

    companion object {
        /** E-mail účtu Google, kterým se běh přihlásí; null = na zařízení žádný účet. */
        @Volatile
        var ucetGoogle: String? = System.getProperty("scoretap.ucet")

        fun create(context: Context): CredentialManager = CredentialManager()
    }
}

abstract class CredentialOption

class GetCredentialRequest private constructor(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val moznosti = mutableListOf<CredentialOption>()

        fun addCredentialOption(credentialOption: CredentialOption) = apply { moznosti += credentialOption }

        fun build() = GetCredentialRequest(moznosti.toList())
    }
}

class GetCredentialResponse(val credential: Credential)

abstract class Credential(val type: String, val data: Bundle)

class CustomCredential(type: String, data: Bundle) : Credential(type, data)
