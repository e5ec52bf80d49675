/*
 * Holds a team's colour and player names, and rejects any roster with fewer than one or more than
 * two players.
 */
package cz.torbetec.score.core

data class Tym(val barva: Barva, val hraci: List<String>) {
    init {
        require(hraci.size in 1..2) { "tým má 1 nebo 2 hráče" }
    }
}
