/*
 * A suspend function that forwards the Activity to model.prihlasGooglem and returns its nullable
 * String unchanged.
 */
package cz.torbetec.score.app

import android.app.Activity

private class PrihlasGooglem(model: ZapasViewModel) : suspend (Activity) -> String? by model::prihlasGooglem
