package cz.torbetec.score.app

import cz.torbetec.score.core.Ulozeni

// Druhý parametr zacni zůstává na výchozí hodnotě
private class Zacni(model: ZapasViewModel) : (Ulozeni.Vychozi) -> Unit by model::zacni
