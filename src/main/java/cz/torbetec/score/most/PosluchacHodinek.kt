/*
 * Receives watch messages in the background, decodes their payload as UTF-8 and hands them to
 * MostHodinek by path.
 */
package cz.torbetec.score.most

import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService

class PosluchacHodinek : WearableListenerService() {

    // Předá zprávy z hodinek podle cesty do MostHodinek.
    override fun onMessageReceived(zprava: MessageEvent) {
        // Paths not listed here are ignored. For heart-rate messages, the source node id is passed
        // along as odkud.
        when (zprava.path) {
            MostHodinek.CESTA_DOTAZ -> MostHodinek.prijmi(MostHodinek.DOTAZ)
            MostHodinek.CESTA_TAH -> MostHodinek.prijmi(String(zprava.data, Charsets.UTF_8))
            MostHodinek.CESTA_TEP -> MostHodinek.prijmiTep(
                this, String(zprava.data, Charsets.UTF_8), zprava.sourceNodeId
            )
        }
    }
}
