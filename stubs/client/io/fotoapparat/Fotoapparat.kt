// Stand-in for the Fotoapparat camera library (io.fotoapparat), which no registry serves.
// It drives no camera: start() and stop() only record the state, no preview frame is ever
// delivered and the capabilities report no flash modes, so a scanner screen opens and closes
// on a machine without a camera and its pick-an-image path still works.
package io.fotoapparat

import android.content.Context
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.ScaleType
import io.fotoapparat.selector.LensPosition
import io.fotoapparat.selector.LensPositionSelector
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

/**
 * Controls one camera: the lens chosen by [lensPosition], previewed in [view], with frames
 * handed to the frame processor of [cameraConfiguration].
 */
class Fotoapparat(
    private val context: Context,
    private val view: CameraView,
    private val focusView: FocusView? = null,
    private val lensPosition: LensPositionSelector,
    private var cameraConfiguration: CameraConfiguration = CameraConfiguration(),
    private val scaleType: ScaleType = ScaleType.CenterCrop
) {
    /** The lenses this stand-in can open: none. */
    private val availableLenses = emptyList<LensPosition>()

    var isStarted = false
        private set

    /** Opens the selected lens; without one there is nothing to preview and no frame follows. */
    fun start() {
        isStarted = lensPosition(availableLenses) != null
    }

    fun stop() {
        isStarted = false
    }

    /** Keeps the new configuration (for example another flash mode) for the next start. */
    fun updateConfiguration(newConfiguration: CameraConfiguration): PendingResult<Unit> {
        cameraConfiguration = newConfiguration
        return PendingResult(Unit)
    }

    /** What the opened camera supports; with no camera, no flash mode. */
    fun getCapabilities(): PendingResult<Capabilities> =
        PendingResult(Capabilities(flashModes = emptySet()))
}

/** What a camera supports. */
class Capabilities(val flashModes: Set<Flash>)

/** A result handed to a callback; here it is known at once, so the callback runs at once. */
class PendingResult<T>(private val value: T?) {
    fun whenAvailable(callback: (T?) -> Unit) {
        callback(value)
    }
}
