package cz.torbetec.score

import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Start aplikace z README: `mvn -B -q test -Dtest=Spusteni -Dkroky=<soubor> [-Dodkaz=<uri>]
 * [-Ddata=<datový soubor náhradního serveru>] [-Dkamery=<soubor relací kamery>]`. Spustí náhradní
 * server (stubs/server) na loopbacku,
 * nasměruje na něj adresy aplikace, spustí MainActivity a přehraje soubor kroků (krok na řádek); po každém kroku vypíše texty na
 * obrazovce a co aplikace ukázala mimo ni. Kroky: klepni <text> [#n-tý stejný], prepni <text>, pis <n> <text>, zpet,
 * cekej <ms>, snimek <jméno>, odkaz <uri>, vyber <soubor> [obrázek prvního snímku videa], hodinky <cesta> <text>; ${jméno} v kroku
 * nahradí hodnota -Djméno=… (např. kód kamery, který ukázalo dřívější spuštění).
 * Mimo -Dtest=Spusteni se nespouští (pom.xml ho vyjímá z testů).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
// Bitmapy aplikace (karta fotostudia, překryv) se kreslí doopravdy, aby byly vidět i na snímcích.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Spusteni {

    @Test
    fun spust() {
        val kroky = File(System.getProperty("kroky") ?: error("chybí -Dkroky=<soubor s kroky>"))
        val data = File(System.getProperty("data")?.takeIf { it.isNotBlank() } ?: "stubs/server/data.json")
        val kamery = System.getProperty("kamery")?.takeIf { it.isNotBlank() }?.let(::File)
        val h = Hostitel(System.getProperty("odkaz")?.takeIf { it.isNotBlank() }, data, kamery)
        println("náhradní server: ${h.server?.adresa} (data $data)")
        vypis("start", h)
        val promenna = Regex("\\$\\{(\\w+)}")
        val kolikaty = Regex("(.*) #(\\d+)")
        for (radek in kroky.readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }
            .map { r -> promenna.replace(r) { System.getProperty(it.groupValues[1]) ?: it.value } }) {
            val prikaz = radek.substringBefore(' ')
            val zbytek = radek.substringAfter(' ', "")
            when (prikaz) {
                "klepni" -> kolikaty.matchEntire(zbytek)
                    ?.let { h.klepni(it.groupValues[1], it.groupValues[2].toInt()) } ?: h.klepni(zbytek)
                "prepni" -> h.prepni(zbytek)
                "pis" -> h.pis(zbytek.substringBefore(' ').toInt(), zbytek.substringAfter(' ', ""))
                "zpet" -> h.zpet()
                "cekej" -> h.pockej(zbytek.toLong())
                "snimek" -> File("target/snimky/$zbytek.png").also { h.snimek(it); println("snímek: $it") }
                "odkaz" -> h.odkaz(zbytek)
                "vyber" -> h.vyber(File(zbytek.substringBefore(' ')), zbytek.substringAfter(' ', "").takeIf { it.isNotEmpty() }?.let(::File))
                "hodinky" -> h.hodinky(zbytek.substringBefore(' '), zbytek.substringAfter(' ', ""))
                else -> error("Neznámý krok: $radek")
            }
            vypis(radek, h)
        }
        h.konec()
    }

    private fun vypis(krok: String, h: Hostitel) {
        println("== $krok")
        h.texty().forEach { println("   $it") }
        h.mimoObrazovku().forEach { println(" > $it") }
    }
}
