/*
 * Declares four constants with no fields or methods, visible only within the module.
 */
package cz.torbetec.score.app

internal enum class Sit { VLEVO, VPRAVO, NAHORE, DOLE }
