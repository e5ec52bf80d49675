/*
 * Same target as Prihlas: it forwards two strings to suspend model.prihlas and returns its
 * String?.
 */
package cz.torbetec.score.app

private class PrihlasZPripravy(model: ZapasViewModel) : suspend (String, String) -> String? by model::prihlas
