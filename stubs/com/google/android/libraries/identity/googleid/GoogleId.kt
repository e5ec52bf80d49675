/*
 * Stand-in for com.google.android.libraries.identity.googleid (GetGoogleIdOption,
 * GoogleIdTokenCredential; not served on Maven Central): the Google ID option only carries its
 * settings, and the credential is the ID token in the CustomCredential's Bundle, which the
 * CredentialManager stand-in fills.
 */
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption
import androidx.credentials.CustomCredential

class GetGoogleIdOption private constructor(
    val filterByAuthorizedAccounts: Boolean,
    val serverClientId: String,
    val nonce: String?,
) : CredentialOption() {
    class Builder {
        private var filtr = true
        private var klient = ""
        private var nonce: String? = null

        fun setFilterByAuthorizedAccounts(filterByAuthorizedAccounts: Boolean) = apply { filtr = filterByAuthorizedAccounts }

        fun setServerClientId(serverClientId: String) = apply { klient = serverClientId }

        fun setNonce(nonce: String?) = apply { this.nonce = nonce }

        fun build() = GetGoogleIdOption(filtr, klient, nonce)
    }
}

class GoogleIdTokenCredential private constructor(val idToken: String) {
    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        private const val KLIC_TOKENU = "id_token"

        @JvmStatic
        fun createFrom(data: Bundle): GoogleIdTokenCredential = GoogleIdTokenCredential(data.getString(KLIC_TOKENU)!!)

        internal fun doBalicku(idToken: String) =
            CustomCredential(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle().apply { putString(KLIC_TOKENU, idToken) })
    }
}
