/*
 * Stand-in for androidx.lifecycle.AndroidViewModel (the Android-only part of lifecycle-viewmodel,
 * missing from the served lifecycle-viewmodel-desktop): the served ViewModel holding the
 * Application.
 */
package androidx.lifecycle

import android.app.Application

open class AndroidViewModel(private val application: Application) : ViewModel() {
    @Suppress("UNCHECKED_CAST")
    fun <T : Application> getApplication(): T = application as T
}
