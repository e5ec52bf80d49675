/*
 * A suspend function that forwards two strings, in order, to model.prihlas and returns its String?
 * result.
 */
package cz.torbetec.score.app

private class Prihlas(model: ZapasViewModel) : suspend (String, String) -> String? by model::prihlas
