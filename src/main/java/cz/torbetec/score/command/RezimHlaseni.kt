/*
 * Lists the four score announcement modes, carrying no data.
 */
package cz.torbetec.score.command

/**
 * Režim hlášení skóre.
 */
enum class RezimHlaseni {
    PODAVAJICI,
    BARVY,
    VEDOUCI,
    JEN_CISLA,
}
