/*
 * Same target as PrihlasGooglem: it forwards the Activity to suspend model.prihlasGooglem and
 * returns its String?.
 */
package cz.torbetec.score.app

import android.app.Activity

private class PrihlasGooglemZPripravy(model: ZapasViewModel) : suspend (Activity) -> String? by model::prihlasGooglem
