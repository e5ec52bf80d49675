/*
 * Turns a ZapasViewModel into a no-argument function that calls otevriUcet; any other receiver
 * type makes invoke throw on the cast.
 */
package cz.torbetec.score.app

// Odkaz na funkci ZapasViewModel.otevriUcet.
internal class OtevriUcetRef(receiver: Any) :
    kotlin.jvm.internal.FunctionReferenceImpl(
        0, receiver, ZapasViewModel::class.java,
        "otevriUcet", "otevriUcet()V", 0
    ),
    () -> Any? {
    override fun invoke() = (receiver as ZapasViewModel).otevriUcet()
}
