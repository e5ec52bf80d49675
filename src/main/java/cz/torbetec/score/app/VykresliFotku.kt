package cz.torbetec.score.app

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import cz.torbetec.score.core.Studio

// Vykreslí fotku (nebo pozadí, když fotka chybí) se skóre.
internal suspend fun vykresliFotku(
    kontext: Context, pozadiObr: Bitmap, data: Studio.Data, texty: StudioKresleni.Texty,
    fotka: MutableState<Bitmap?>, vyber: MutableState<List<Studio.Polozka>>,
    jmena: MutableState<Boolean>, format: MutableState<StudioKresleni.Format>, logo: MutableState<StudioKresleni.Roh>,
): Bitmap = StudioKresleni.vykresli(
    kontext, fotka.value ?: pozadiObr, data, vyber.value, jmena.value, format.value, texty, logo = logo.value,
)
