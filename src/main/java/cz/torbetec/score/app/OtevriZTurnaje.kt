/*
 * Invoking it calls model.otevriZTurnaje on the model captured at construction.
 */
package cz.torbetec.score.app

private class OtevriZTurnaje(model: ZapasViewModel) : () -> Unit by model::otevriZTurnaje
