/*
 * Passes its single String argument to model.nastavAdresuWebu through interface delegation.
 */
package cz.torbetec.score.app

private class NastavAdresuWebu(model: ZapasViewModel) : (String) -> Unit by model::nastavAdresuWebu
