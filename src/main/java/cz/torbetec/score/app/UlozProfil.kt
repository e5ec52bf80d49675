/*
 * Invoking it forwards both strings, in order, to model.ulozProfil through a bound reference.
 */
package cz.torbetec.score.app

private class UlozProfil(model: ZapasViewModel) : (String, String) -> Unit by model::ulozProfil
