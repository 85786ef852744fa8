// Stand-in for Fotoapparat's preview frame (io.fotoapparat.preview), which no registry serves:
// one NV21 preview image with its size and its rotation in degrees.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)
