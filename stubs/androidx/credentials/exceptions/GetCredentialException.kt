/*
 * Stand-in for androidx.credentials.exceptions (GetCredentialException and its cancellation and
 * no-credential cases; androidx.credentials is not served on Maven Central).
 */
package androidx.credentials.exceptions

abstract class GetCredentialException(errorMessage: CharSequence? = null) : Exception(errorMessage?.toString())

class GetCredentialCancellationException(errorMessage: CharSequence? = null) : GetCredentialException(errorMessage)

class NoCredentialException(errorMessage: CharSequence? = null) : GetCredentialException(errorMessage)
