/*
 * Invoking it calls model.zpetZeSeznamuOdkazu on the model captured at construction.
 */
package cz.torbetec.score.app

private class ZpetZeSeznamuOdkazu(model: ZapasViewModel) : () -> Unit by model::zpetZeSeznamuOdkazu
