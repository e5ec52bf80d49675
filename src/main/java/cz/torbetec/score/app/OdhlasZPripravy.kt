/*
 * Same target as Odhlas: invoking it calls model.odhlas with no arguments.
 */
package cz.torbetec.score.app

private class OdhlasZPripravy(model: ZapasViewModel) : () -> Unit by model::odhlas
