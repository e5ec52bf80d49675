/*
 * Stand-in for com.google.android.gms.wearable (Wearable, MessageClient, NodeClient, Node,
 * MessageEvent, WearableListenerService; play-services-wearable is not served on Maven Central):
 * a device link without a device. What the phone sends is recorded in Wearable.odeslane; while a
 * run says a watch is connected (Wearable.hodinkyPripojene, or -Dscoretap.hodinky=true) there is
 * one connected node, "hodinky"; Wearable.doruc hands a message "from the watch" to a
 * WearableListenerService instance (e.g. one from Robolectric.buildService(...).create().get()).
 */
package com.google.android.gms.wearable

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

object Wearable {
    const val UZEL_HODINEK = "hodinky"

    /** Jsou připojené hodinky (jeden uzel UZEL_HODINEK)? */
    @Volatile
    var hodinkyPripojene: Boolean = System.getProperty("scoretap.hodinky").toBoolean()

    /** Zprávy, které mobil poslal, v pořadí odeslání. */
    val odeslane: MutableList<OdeslanaZprava> = CopyOnWriteArrayList()

    fun getMessageClient(context: Context): MessageClient = MessageClient()

    fun getNodeClient(context: Context): NodeClient = NodeClient()

    /** Doručí službě zprávu z hodinek, jako by přišla od uzlu odkud. */
    fun doruc(sluzba: WearableListenerService, cesta: String, data: ByteArray, odkud: String = UZEL_HODINEK) =
        sluzba.onMessageReceived(MessageEvent(cesta, data, odkud))
}

/** Jedna odeslaná zpráva: komu, kudy a co. */
class OdeslanaZprava(val uzel: String, val cesta: String, val data: ByteArray)

class MessageClient internal constructor() {
    fun sendMessage(nodeId: String, path: String, data: ByteArray): Task<Int> {
        Wearable.odeslane.add(OdeslanaZprava(nodeId, path, data))
        return Task(poradi.incrementAndGet(), null)
    }

    private companion object {
        val poradi = AtomicInteger()
    }
}

class NodeClient internal constructor() {
    val connectedNodes: Task<List<Node>>
        get() = Task(if (Wearable.hodinkyPripojene) listOf(Node(Wearable.UZEL_HODINEK)) else emptyList(), null)
}

class Node internal constructor(val id: String)

class MessageEvent(val path: String, val data: ByteArray, val sourceNodeId: String)

abstract class WearableListenerService : Service() {
    open fun onMessageReceived(messageEvent: MessageEvent) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
