/*
 * Supplies the content of one dialog button that confirms ending the match: on click it sets the
 * shared ptame state to false and then calls ukoncitAZahodit on model. The click handler is kept
 * in the composer's remembered slot. It is rebuilt only when model is a different instance, so
 * recompositions with the same model reuse the same lambda object.
 */
package cz.torbetec.score.app;

import androidx.compose.material3.ButtonKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/** Tlačítko dialogu o ukončení zápasu: zavře dotaz a zápas ukončí a zahodí. */
final class ZahoditZapasTlacitko implements Function2<Composer, Integer, Unit> {
    private final ZapasViewModel model;
    private final MutableState<Boolean> ptame;

    ZahoditZapasTlacitko(ZapasViewModel model, MutableState<Boolean> ptame) {
        this.model = model;
        this.ptame = ptame;
    }

    @Override
    public Unit invoke(Composer composer, Integer changed) {
        invoke(composer, changed.intValue());
        return Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void invoke(Composer composer, int changed) {
        // When the low two bits of changed equal 2 and the composer allows skipping, the inputs
        // are unchanged, so the earlier output is kept and nothing below runs.
        if ((changed & 3) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1240131519, changed, -1,
                    "cz.torbetec.score.app.UkonceniZapasu.<anonymous>.<anonymous> (ObrazovkaZapasu.kt:802)");
        }
        composer.startReplaceGroup(-2080986672);
        boolean modelChanged = composer.changedInstance(model);
        Object onClick = composer.rememberedValue();
        // Obsluha kliknutí se pamatuje, dokud se nezmění model.
        if (modelChanged || onClick == Composer.Companion.getEmpty()) {
            ZapasViewModel zapasModel = model;
            MutableState<Boolean> dotaz = ptame;
            // ptame is cleared before ukoncitAZahodit runs, so the question closes first; ptame
            // itself is never compared when deciding whether to rebuild this lambda.
            onClick = (Function0<Unit>) () -> {
                dotaz.setValue(false);
                zapasModel.ukoncitAZahodit();
                return Unit.INSTANCE;
            };
            composer.updateRememberedValue(onClick);
        }
        composer.endReplaceGroup();
        ButtonKt.TextButton((Function0<Unit>) onClick, null, false, null, null, null, null, null, null,
                ObrazovkaZapasuKt.getZahoditObsah(), composer, 805306368, 510);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
    }
}
