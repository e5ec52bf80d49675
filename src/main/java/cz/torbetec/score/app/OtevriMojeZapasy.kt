/*
 * Invoking it calls model.otevriMojeZapasy on the model captured at construction.
 */
package cz.torbetec.score.app

private class OtevriMojeZapasy(model: ZapasViewModel) : () -> Unit by model::otevriMojeZapasy
