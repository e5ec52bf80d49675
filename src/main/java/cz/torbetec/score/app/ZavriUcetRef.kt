/*
 * Turns a ZapasViewModel into a no-argument function that calls zavriUcet; any other receiver type
 * makes invoke throw on the cast.
 */
package cz.torbetec.score.app

// Odkaz na funkci ZapasViewModel.zavriUcet.
internal class ZavriUcetRef(receiver: Any) :
    kotlin.jvm.internal.FunctionReferenceImpl(
        0, receiver, ZapasViewModel::class.java,
        "zavriUcet", "zavriUcet()V", 0
    ),
    () -> Any? {
    override fun invoke() = (receiver as ZapasViewModel).zavriUcet()
}
