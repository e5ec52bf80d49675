/*
 * Holds one set's game counts for teams A and B; s returns a changed copy.
 */
package cz.torbetec.score.core

data class SetSkore(val a: Int, val b: Int) {
    operator fun get(id: TymId): Int = if (id == TymId.A) a else b

    fun s(id: TymId, hodnota: Int): SetSkore =
        if (id == TymId.A) copy(a = hodnota) else copy(b = hodnota)

    val soucet: Int
        get() = a + b
}
