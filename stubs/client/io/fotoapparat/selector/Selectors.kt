// Stand-in for Fotoapparat's selectors (io.fotoapparat.selector), which no registry serves:
// functions that pick a lens or a flash mode out of those a camera offers (null: none fits).
package io.fotoapparat.selector

import io.fotoapparat.parameter.Flash

enum class LensPosition { Back, Front, External }

typealias LensPositionSelector = (Collection<LensPosition>) -> LensPosition?

typealias FlashSelector = (Collection<Flash>) -> Flash?

fun back(): LensPositionSelector = { it.firstOrNull { lens -> lens == LensPosition.Back } }

fun front(): LensPositionSelector = { it.firstOrNull { lens -> lens == LensPosition.Front } }

fun external(): LensPositionSelector = { it.firstOrNull { lens -> lens == LensPosition.External } }

/** The answer of the first selector that finds something. */
fun <T> firstAvailable(vararg selectors: (Collection<T>) -> T?): (Collection<T>) -> T? =
    { available -> selectors.asSequence().mapNotNull { it(available) }.firstOrNull() }

fun off(): FlashSelector = { it.firstOrNull { flash -> flash == Flash.Off } }

fun torch(): FlashSelector = { it.firstOrNull { flash -> flash == Flash.Torch } }
