/*
 * Stand-in for androidx.activity's viewModels() (androidx.activity is not served on Maven
 * Central): a Lazy on the served lifecycle ViewModelLazy, so the model is made once per activity
 * in its ViewModelStore by its default factory (an AndroidViewModel gets the Application).
 */
package androidx.activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy

inline fun <reified VM : ViewModel> ComponentActivity.viewModels(): Lazy<VM> =
    ViewModelLazy(VM::class, { viewModelStore }, { defaultViewModelProviderFactory })
