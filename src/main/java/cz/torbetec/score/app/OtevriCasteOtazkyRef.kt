/*
 * Turns a ZapasViewModel into a no-argument function that calls otevriCasteOtazky; invoke throws
 * on the cast if the receiver is of any other type.
 */
package cz.torbetec.score.app

// Odkaz na funkci ZapasViewModel.otevriCasteOtazky.
internal class OtevriCasteOtazkyRef(receiver: Any) :
    kotlin.jvm.internal.FunctionReferenceImpl(
        0, receiver, ZapasViewModel::class.java,
        "otevriCasteOtazky", "otevriCasteOtazky()V", 0
    ),
    () -> Any? {
    override fun invoke() = (receiver as ZapasViewModel).otevriCasteOtazky()
}
