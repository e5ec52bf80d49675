/*
 * Invoking an instance passes its UlozisteZapasu.Zaznam straight to model.pokracovat through
 * interface delegation.
 */
package cz.torbetec.score.app

import cz.torbetec.score.data.UlozisteZapasu

private class Pokracovat(model: ZapasViewModel) : (UlozisteZapasu.Zaznam) -> Unit by model::pokracovat
