/*
 * Builds the data for a match's share card from a restored save. data() reads the match state and
 * pulls the total time from Casy, the player statistics from Statistiky, and the heart-rate
 * sections from PrubehTepu, then packs everything into Data. Data.dostupne checks that result and
 * keeps only the Polozka items that have a value, in the enum's declaration order. Nothing is
 * cached: every call recomputes from its arguments.
 */
package cz.torbetec.score.core

/**
 * Studio — skládá data pro sdílecí kartu zápasu výhradně z `Ulozeni.Obnoveno`.
 * Chybějící údaj = `null` = daná položka v nabídce prostě není.
 */
object Studio {

    /**
     * Položky, které lze na kartě zobrazit. Pořadí deklarace = pořadí v [Data.dostupne].
     */
    enum class Polozka(val hodnota: String) {
        SKORE("skore"),
        DELKA("delka"),
        TEP_PRUMER("tep_prumer"),
        TEP_MAX("tep_max"),
        KALORIE("kalorie"),
        KROKY("kroky"),
        PODANI("podani"),
        RETURN("return"),
        NAROCNY_SET("narocny_set"),
        DATUM("datum"),
    }

    /**
     * Údaje sdíleného zápasu v jednom místě.
     *
     * [mujTym] — tým účastníka, jehož data se sdílí (viz `Ulozeni.Obnoveno.ja`).
     */
    data class Data(
        val hraciA: List<String>,
        val hraciB: List<String>,
        val barvaA: Barva,
        val barvaB: Barva,
        val sety: List<SetSkore>,
        val vitez: TymId?,
        val mujTym: TymId?,
        val delkaMinut: Long?,
        val tepPrumer: Int?,
        val tepMax: Int?,
        val kalorie: Int?,
        val kroky: Int?,
        val podaniProcenta: Int?,
        val returnProcenta: Int?,
        val narocnySet: Pair<Int, Int>?,
        /** Datum jako epoch-ms. */
        val kdy: Long,
        /** Zda je poslední položka v [sety] rozehraný set. */
        val rozehranySet: Boolean = false,
    ) {
        /** Položky, pro které má zápas data; skóre a datum jsou vždy. */
        val dostupne: List<Polozka>
            get() = Polozka.values().filter { polozka ->
                when (polozka) {
                    Polozka.SKORE, Polozka.DATUM -> true
                    // A zero or negative duration counts as missing. data() already turns such
                    // totals into null, so this check only matters for a Data built directly.
                    Polozka.DELKA -> delkaMinut != null && delkaMinut > 0
                    Polozka.TEP_PRUMER -> tepPrumer != null
                    Polozka.TEP_MAX -> tepMax != null
                    Polozka.KALORIE -> kalorie != null
                    Polozka.KROKY -> kroky != null
                    Polozka.PODANI -> podaniProcenta != null
                    Polozka.RETURN -> returnProcenta != null
                    Polozka.NAROCNY_SET -> narocnySet != null
                }
            }
    }

    /**
     * kdy goes straight through as the card date. When obnoveno.vychozi.ja is null, mujTym and
     * both percentage items come out null.
     */
    fun data(obnoveno: Ulozeni.Obnoveno, kdy: Long): Data {
        val stav = obnoveno.zapas.stav
        val ja = obnoveno.vychozi.ja
        // Rozehraný set se přidává za dohrané sety jen tehdy, když už v něm padl aspoň jeden gem.
        val rozehranyNaKarte = stav.dohraneSety.isNotEmpty() && stav.gemy.soucet > 0
        val sety = when {
            // Before any set is finished, the card shows just the current score. In AMERICANO that
            // score is points instead of games, and it is shown even at 0.
            stav.dohraneSety.isEmpty() -> listOf(
                if (stav.pravidla.format == Format.AMERICANO) stav.body else stav.gemy,
            )
            rozehranyNaKarte -> stav.dohraneSety + stav.gemy
            else -> stav.dohraneSety
        }
        // A non-positive total later becomes null, which removes DELKA from dostupne.
        val celkemMinut = Casy.spocti(obnoveno.vychozi, obnoveno.zapas.zaznam, obnoveno.casy, obnoveno.noveSeance).celkemMinut
        // Statistiky hráče, jehož data se sdílí (první sada statistik).
        val cisla = ja?.let { (tym, poradi) ->
            Statistiky.spocti(obnoveno.vychozi, obnoveno.zapas.zaznam, obnoveno.znacky).firstOrNull()
                ?.hraci?.entries?.firstOrNull {
                    // The player is matched by team and order, taken from the ja pair. If there
                    // are no statistic sets or no match, cisla is null.
                    it.key.tym == tym && it.key.poradi == poradi
                }?.value
        }

        // Biometrický účastník karty: přednostně ten, jehož data se sdílí, jinak první.
        val ucastnik = obnoveno.ucastnici.firstOrNull { ja != null && it.hrac == ja } ?: obnoveno.ucastnici.firstOrNull()
        val biometrie = ucastnik?.hodnoty
        val maSety = stav.pravidla.format == Format.KLASICKY || stav.pravidla.volnaSety

        // Nejnáročnější set: číslo setu a kalorie, jen když jsou známé obě hodnoty.
        val narocnySet = ucastnik?.let { u ->
            val useky = PrubehTepu.poSetech(
                u.vzorky,
                PrubehTepu.konceSetu(obnoveno.vychozi, obnoveno.zapas.zaznam, obnoveno.casy),
                maSety,
            )
            // Both values must be known: set 2 with 180 kcal gives the pair (2, 180), and a
            // missing set number or calorie count drops the item.
            PrubehTepu.nejnarocnejsi(useky)?.let { usek ->
                val set = usek.set
                val kalorie = usek.kalorie
                if (set != null && kalorie != null) set to kalorie else null
            }
        }

        // The serve percentage is kept only when podaniCelkem is above 0, so a player with no
        // serves gets no PODANI item. The return percentage is passed through unchanged.
        return Data(
            hraciA = stav.tymy.a.hraci,
            hraciB = stav.tymy.b.hraci,
            barvaA = stav.tymy.a.barva,
            barvaB = stav.tymy.b.barva,
            sety = sety,
            vitez = stav.vitez,
            mujTym = ja?.first,
            delkaMinut = celkemMinut.takeIf { it > 0 },
            tepPrumer = biometrie?.tepPrumer,
            tepMax = biometrie?.tepMax,
            kalorie = biometrie?.kalorie,
            kroky = biometrie?.kroky,
            podaniProcenta = if ((cisla?.podaniCelkem ?: 0) > 0) cisla?.bodyNaPodaniProcenta else null,
            returnProcenta = cisla?.returnProcenta,
            narocnySet = narocnySet,
            kdy = kdy,
            rozehranySet = rozehranyNaKarte,
        )
    }
}
