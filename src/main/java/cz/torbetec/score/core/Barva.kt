/*
 * Six colour constants; declaration order fixes each value's ordinal and iteration order.
 */
package cz.torbetec.score.core

enum class Barva { MODRA, CERVENA, ZELENA, ZLUTA, BILA, CERNA }
