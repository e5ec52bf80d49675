/*
 * Same target as OdhlasServer: invoking it calls model.odhlasServer with no arguments.
 */
package cz.torbetec.score.app

private class OdhlasServerZPripravy(model: ZapasViewModel) : () -> Unit by model::odhlasServer
