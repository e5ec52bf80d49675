/*
 * Turns a ZapasViewModel into a no-argument function that calls otevriSouhlasy; invoke throws on
 * the cast if the receiver is another type.
 */
package cz.torbetec.score.app

// Odkaz na funkci ZapasViewModel.otevriSouhlasy.
internal class OtevriSouhlasyRef(receiver: Any) :
    kotlin.jvm.internal.FunctionReferenceImpl(
        0, receiver, ZapasViewModel::class.java,
        "otevriSouhlasy", "otevriSouhlasy()V", 0
    ),
    () -> Any? {
    override fun invoke() = (receiver as ZapasViewModel).otevriSouhlasy()
}
