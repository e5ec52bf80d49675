/*
 * Passes its single String argument to model.zapomenOdkaz through interface delegation.
 */
package cz.torbetec.score.app

private class ZapomenOdkaz(model: ZapasViewModel) : (String) -> Unit by model::zapomenOdkaz
