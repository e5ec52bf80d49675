/*
 * Passes the queue item unchanged to smazZFronty.
 */
package cz.torbetec.score.app

import cz.torbetec.score.data.UlozisteMazani

/** Smaže položku z fronty. */
internal suspend fun ZapasViewModel.zahoditUlozenyPolozku(p: UlozisteMazani.Polozka) {
    smazZFronty(p)
}
