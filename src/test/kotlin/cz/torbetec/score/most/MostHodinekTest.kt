/*
 * Drives the watch bridge end to end through PosluchacHodinek. A message delivered on CESTA_TAH
 * comes out on MostHodinek.zHodinek as a parsed move. A confirmed move is echoed back inside the
 * state sent on CESTA_STAV. A heart-rate message on CESTA_TEP reaches MostHodinek.tepy, raises
 * tepuZapsano and appends a CSV line. The service is created before each delivery so that a
 * listener exists to receive it.
 */
package cz.torbetec.score.most

import com.google.android.gms.wearable.Wearable
import cz.torbetec.score.Hostitel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MostHodinekTest {
    private val app = RuntimeEnvironment.getApplication().also { Hostitel.ukonciStare() }

    @Test
    fun tahZHodinekJdeDalAOdpovedNeseStavSPotvrzenim() = runBlocking {
        val sluzba = Robolectric.buildService(PosluchacHodinek::class.java).create().get()
        val posloucha = CompletableDeferred<Unit>()
        // The collector signals from onSubscription, and the test waits for that signal before
        // delivering. A shared flow hands an emission only to collectors already subscribed, so
        // without the wait the move could be missed and first() would time out.
        val tah = async(Dispatchers.Default) { MostHodinek.zHodinek.onSubscription { posloucha.complete(Unit) }.first() }
        posloucha.await()
        Wearable.doruc(sluzba, MostHodinek.CESTA_TAH, "r1;3;A;z9".toByteArray())
        assertEquals(TahyHodinek.Tah("r1", 3L, "A", "z9"), withTimeout(5_000) { tah.await() })

        // Confirming r1 at 3 is what makes the sent state carry the r1:3 suffix after the match
        // id.
        MostHodinek.potvrd(app, "r1", 3L)
        Wearable.hodinkyPripojene = true
        Wearable.odeslane.clear()
        MostHodinek.posliStav(app, CoroutineScope(Dispatchers.Default), "stav", "z9")
        // posliStav sends from the given scope, so the test polls until a message appears, bounded
        // at five seconds.
        withTimeout(5_000) { while (Wearable.odeslane.isEmpty()) yield() }
        val zprava = Wearable.odeslane.single()
        assertEquals(MostHodinek.CESTA_STAV, zprava.cesta)
        assertEquals("stav|z9|r1:3", String(zprava.data))
    }

    @Test
    fun tepZHodinekSePocitaSOdesilatelemAZapiseDoCsv() = runBlocking {
        val sluzba = Robolectric.buildService(PosluchacHodinek::class.java).create().get()
        val pred = MostHodinek.tepuZapsano.value
        val posloucha = CompletableDeferred<Unit>()
        val tep = async(Dispatchers.Default) { MostHodinek.tepy.onSubscription { posloucha.complete(Unit) }.first() }
        posloucha.await()
        // The sender node id is delivered with the payload and comes out as the first element of
        // the pair.
        Wearable.doruc(sluzba, MostHodinek.CESTA_TEP, "120;1;Steps=40".toByteArray(), odkud = "uzel7")
        assertEquals("uzel7" to "120;1;Steps=40", withTimeout(5_000) { tep.await() })
        assertEquals(pred + 1, MostHodinek.tepuZapsano.value)
        // Denní CSV dostal řádek s tepem, stavem a zbytkem zprávy.
        val csv = java.io.File(ZaznamTepu(app).cesta).readLines()
        // The first column is replaced with cas before comparing, so only the values after it are
        // checked.
        assertEquals(listOf("cas", "120", "1", "Steps=40"), csv.last().split(';').let { listOf("cas") + it.drop(1) })
    }
}
