/*
 * Passes its single String argument to model.zahoditUlozeny through interface delegation.
 */
package cz.torbetec.score.app

private class ZahoditUlozeny(model: ZapasViewModel) : (String) -> Unit by model::zahoditUlozeny
