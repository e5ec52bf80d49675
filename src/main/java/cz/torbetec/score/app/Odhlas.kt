/*
 * Invoking it calls model.odhlas, through a reference bound to the model passed at construction.
 */
package cz.torbetec.score.app

private class Odhlas(model: ZapasViewModel) : () -> Unit by model::odhlas
