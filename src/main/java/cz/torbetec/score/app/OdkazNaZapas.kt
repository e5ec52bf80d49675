/*
 * Maps one String to another by delegating the call to model.odkazNaZapas.
 */
package cz.torbetec.score.app

private class OdkazNaZapas(model: ZapasViewModel) : (String) -> String by model::odkazNaZapas
