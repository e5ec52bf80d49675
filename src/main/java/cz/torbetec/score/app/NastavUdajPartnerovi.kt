/*
 * Forwards partner, the Souhlasy.Udaj and povoleno in the same order to
 * ZapasViewModel.nastavUdajPartnerovi without checking any of them.
 */
package cz.torbetec.score.app

import cz.torbetec.score.core.Souhlasy

internal class NastavUdajPartnerovi(private val viewModel: ZapasViewModel) {
    operator fun invoke(partner: String, udaj: Souhlasy.Udaj, povoleno: Boolean) {
        viewModel.nastavUdajPartnerovi(partner, udaj, povoleno)
    }
}
