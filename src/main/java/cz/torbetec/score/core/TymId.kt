/*
 * Names the two teams in a match, and druhy gives the opponent, so A yields B.
 */
package cz.torbetec.score.core

/** Identifikace týmu v zápase. */
enum class TymId {
    A, B;

    val druhy: TymId get() = if (this == A) B else A
}
