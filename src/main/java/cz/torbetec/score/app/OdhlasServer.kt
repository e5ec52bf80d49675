/*
 * Invoking it calls model.odhlasServer with no arguments, through a reference bound to the model
 * given at construction.
 */
package cz.torbetec.score.app

private class OdhlasServer(model: ZapasViewModel) : () -> Unit by model::odhlasServer
