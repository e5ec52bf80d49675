/*
 * Wraps a ZapasViewModel receiver as a suspend (Activity) -> String? function object, so invoking
 * it calls prihlasGooglem on that receiver; any other receiver type fails the cast.
 */
package cz.torbetec.score.app

import android.app.Activity

// Odkaz na suspend funkci ZapasViewModel.prihlasGooglem.
internal class PrihlasGooglemRef(receiver: Any) :
    kotlin.jvm.internal.FunctionReferenceImpl(
        2, receiver, ZapasViewModel::class.java,
        "prihlasGooglem",
        "prihlasGooglem(Landroid/app/Activity;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;",
        0
    ),
    suspend (Activity) -> Any? {
    override suspend fun invoke(activity: Activity): String? =
        (receiver as ZapasViewModel).prihlasGooglem(activity)
}
