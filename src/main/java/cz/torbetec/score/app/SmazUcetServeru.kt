/*
 * A suspend function that delegates to model.smazUcetServeru and returns its nullable String
 * result unchanged.
 */
package cz.torbetec.score.app

private class SmazUcetServeru(model: ZapasViewModel) : suspend () -> String? by model::smazUcetServeru
