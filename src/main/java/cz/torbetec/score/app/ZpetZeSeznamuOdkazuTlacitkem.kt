/*
 * Delegates to model.zpetZeSeznamuOdkazu, the same target that ZpetZeSeznamuOdkazu uses.
 */
package cz.torbetec.score.app

private class ZpetZeSeznamuOdkazuTlacitkem(model: ZapasViewModel) : () -> Unit by model::zpetZeSeznamuOdkazu
