/*
 * Passes its single String argument to model.otevriUlozeny through interface delegation.
 */
package cz.torbetec.score.app

private class OtevriUlozeny(model: ZapasViewModel) : (String) -> Unit by model::otevriUlozeny
