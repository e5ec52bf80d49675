/*
 * Pairs a team with a player number and compares by value.
 */
package cz.torbetec.score.core

data class Podani(val tym: TymId, val hrac: Int)
