/*
 * Invoking it calls model.novyZeSeznamu on the model captured at construction.
 */
package cz.torbetec.score.app

private class NovyZeSeznamu(model: ZapasViewModel) : () -> Unit by model::novyZeSeznamu
