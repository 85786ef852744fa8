package com.branerix.android.commonui.core.model

/**
 * Holds a scale and x/y offsets that default to 1f scale and zero offset.
 */
data class CUIScaleAndOffset(val scale: Float = 1f,
                                      val offsetX: Int = 0,
                                      val offsetY: Int = 0)
