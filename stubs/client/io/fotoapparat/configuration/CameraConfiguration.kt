// Stand-in for Fotoapparat's camera configuration (io.fotoapparat.configuration), which no
// registry serves: the flash mode and the processor that preview frames are given to.
package io.fotoapparat.configuration

import io.fotoapparat.preview.Frame
import io.fotoapparat.selector.FlashSelector
import io.fotoapparat.selector.off

data class CameraConfiguration(
    val flashMode: FlashSelector = off(),
    val frameProcessor: ((Frame) -> Unit)? = null
)
