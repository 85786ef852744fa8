// Stand-in for Fotoapparat's camera parameters (io.fotoapparat.parameter), which no registry
// serves: flash modes, preview scale types and frame resolutions.
package io.fotoapparat.parameter

enum class Flash { Off, Torch }

enum class ScaleType { CenterCrop }

data class Resolution(val width: Int, val height: Int)
