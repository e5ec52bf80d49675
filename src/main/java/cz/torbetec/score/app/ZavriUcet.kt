/*
 * Invoking it calls model.zavriUcet on the model captured when the instance was constructed.
 */
package cz.torbetec.score.app

private class ZavriUcet(model: ZapasViewModel) : () -> Unit by model::zavriUcet
