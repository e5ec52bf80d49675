/*
 * Invoking it calls model.domu on the model captured when the instance was constructed.
 */
package cz.torbetec.score.app

private class Domu(model: ZapasViewModel) : () -> Unit by model::domu
