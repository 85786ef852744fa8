/*
 * Displays one ImageView centred inside a circle that this layout draws itself: an optional filled
 * disc and an optional stroked ring. init builds the children once, flanking the image with four
 * Space views sized at a fraction of the parent and chained so ConstraintLayout centres it. The
 * colour and width properties push values into two Paint objects (or the image tint) and
 * invalidate, and onDraw reads them on every draw. animateColorsInt moves from the current colours
 * to new ones by writing those same properties on each frame, cancelling any earlier animation it
 * started.
 */
package com.branerix.android.commonui.core.uicomponents

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Space

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.branerix.android.commonui.core.R
import com.branerix.android.commonui.core.utilities.getColorBackwardCompatible
import com.branerix.android.commonui.core.utilities.CUIUtils

import kotlin.math.min

class CUIImageViewInCircle: ConstraintLayout {

    /**
     * Created in init before any attribute is applied, because the tintColor setter writes to it.
     */
    private lateinit var imageView: ImageView
    /**
     * Kept so the next animateColorsInt call can cancel it; it is not cleared when the animation
     * ends.
     */
    private var previousAnimator: Animator? = null

    private val fillPaint = Paint()
    private val borderPaint = Paint()

    /**
     * Pixels. The setter keeps the stroke width in sync and redraws.
     */
    var borderWidth: Float = 0f
        set(value) {
            field = value
            borderPaint.strokeWidth = value
            invalidate()
        }

    /**
     * Null means onDraw skips the fill. Setting null keeps the old paint colour but stops it being
     * drawn.
     */
    var fillColor: Int? = null
        set(value) {
            field = value
            if (value != null) {
                fillPaint.color = value
            }
            invalidate()
        }

    /**
     * Applied as the ImageView's tint list, so it affects any drawable shown. Setting null leaves
     * the current tint in place.
     */
    var tintColor: Int? = null
        set(value) {
            field = value
            if (value != null) {
                imageView.imageTintList = ColorStateList.valueOf(value)
            }
        }

    /**
     * The initializer does not run the setter, so the paint relies on a new Paint's default
     * colour, which is also black.
     */
    var borderColor: Int? = Color.BLACK
        set(value) {
            field = value
            if (value != null) {
                borderPaint.color = value
            }
            invalidate()
        }

    /**
     * Every constructor routes to init, always with defStyleRes 0.
     */
    constructor(context: Context) : super(context) {
        init(context, null, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs, defStyleAttr, 0)
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        fillPaint.style = Paint.Style.FILL
        fillPaint.isAntiAlias = true

        imageView = ImageView(context)

        if (attrs != null) {
            val attributes = context.obtainStyledAttributes(
                attrs,
                R.styleable.CUIImageViewInCircle,
                defStyleAttr,
                defStyleRes
            )
            borderWidth = attributes.getDimensionPixelSize(
                R.styleable.CUIImageViewInCircle_border_width,
                CUIUtils.dpToPxRound(context, DEFAULT_BORDER_WIDTH_DP)
            ).toFloat()
            borderColor = attributes.getColor(R.styleable.CUIImageViewInCircle_border_color, Color.BLACK)
            // A value of 0 is treated as unset, so a fully transparent colour from XML leaves
            // fillColor null and no fill is drawn.
            attributes.getColor(R.styleable.CUIImageViewInCircle_fill_color, 0).let { if (it != 0) fillColor = it }
            attributes.getColor(R.styleable.CUIImageViewInCircle_tint_color, 0).let { if (it != 0) tintColor = it }
            
            // Shrink explicit image sizes by the padding on both sides.
            var imageWidth = attributes.getDimensionPixelSize(R.styleable.CUIImageViewInCircle_image_width, ViewGroup.LayoutParams.WRAP_CONTENT)
            var imageHeight = attributes.getDimensionPixelSize(R.styleable.CUIImageViewInCircle_image_height, ViewGroup.LayoutParams.WRAP_CONTENT)
            // WRAP_CONTENT is the sentinel for a missing attribute and passes through unchanged.
            // Example: image_width 100px becomes round(60.0) = 60, the 60% left after two 20%
            // Space views.
            imageWidth = if (imageWidth != ViewGroup.LayoutParams.WRAP_CONTENT) Math.round(imageWidth * 0.6f) else imageWidth
            imageHeight = if (imageHeight != ViewGroup.LayoutParams.WRAP_CONTENT) Math.round(imageHeight * 0.6f) else imageHeight
            imageView.layoutParams = ConstraintLayout.LayoutParams(imageWidth, imageHeight)
            // Passes null when no drawable attribute is given.
            setImageDrawable(attributes.getDrawable(R.styleable.CUIImageViewInCircle_image_drawable))

            // The TypedArray must not be read after recycling, so every attribute is read above.
            attributes.recycle()

        } else {
            // Code-created instances keep fillColor null and borderColor black, so only the ring
            // is drawn.
            borderWidth = CUIUtils.dpToPx(context, DEFAULT_BORDER_WIDTH_DP)
        }

        // A stroke is centred on the circle path, which onDraw compensates for by shrinking the
        // radius by half the stroke width.
        borderPaint.style = Paint.Style.STROKE
        borderPaint.isAntiAlias = true
        borderPaint.strokeWidth = borderWidth

        // Layout: We add the ImageView plus four empty Space views to this container to build a rectangle mesh around the ImageView
        // This way, we use the ConstraintLayout to center the ImageView within the rectangle formed by the Space objects.

        imageView.id = generateViewId()
        // ConstraintSet addresses views by id, so each child needs one before it is added.
        this.addView(imageView)

        val guidelineMarginTop = Space(context)
        guidelineMarginTop.id = generateViewId()
        // A 0 size in ConstraintLayout means match constraints, so the percentage constraints
        // below decide each Space's real size.
        guidelineMarginTop.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        this.addView(guidelineMarginTop)

        val guidelineMarginBottom = Space(context)
        guidelineMarginBottom.id = Space.generateViewId()
        guidelineMarginBottom.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        this.addView(guidelineMarginBottom)

        val guidelineMarginLeft = Space(context)
        guidelineMarginLeft.id = generateViewId()
        guidelineMarginLeft.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        this.addView(guidelineMarginLeft)

        val guidelineMarginRight = Space(context)
        guidelineMarginRight.id = generateViewId()
        guidelineMarginRight.layoutParams = ConstraintLayout.LayoutParams(0, 0)
        this.addView(guidelineMarginRight)

        val constraintSet = ConstraintSet()
        // clone copies the layout params of the current children, so it must come after every
        // addView above.
        constraintSet.clone(this)

        // center with horizontal chain
        constraintSet.createHorizontalChain(
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT,
            intArrayOf(guidelineMarginLeft.id, imageView.id, guidelineMarginRight.id),
            null,
            ConstraintSet.CHAIN_SPREAD
        )

        // center with vertical chain
        constraintSet.createVerticalChain(
            ConstraintSet.PARENT_ID,
            ConstraintSet.TOP,
            ConstraintSet.PARENT_ID,
            ConstraintSet.BOTTOM,
            intArrayOf(guidelineMarginTop.id, imageView.id, guidelineMarginBottom.id),
            null,
            ConstraintSet.CHAIN_SPREAD
        )

        // Attach the guideline Space views to the parent view
        constraintSet.connect(
            guidelineMarginTop.id,
            ConstraintSet.LEFT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.LEFT
        )
        // Pinning the top Space to both parent edges gives it full width and anchors the vertical
        // chain's first link.
        constraintSet.connect(
            guidelineMarginTop.id,
            ConstraintSet.RIGHT,
            ConstraintSet.PARENT_ID,
            ConstraintSet.RIGHT
        )
        constraintSet.connect(
            guidelineMarginBottom.id,
            ConstraintSet.START,
            ConstraintSet.PARENT_ID,
            ConstraintSet.START
        )
        constraintSet.connect(
            guidelineMarginBottom.id,
            ConstraintSet.END,
            ConstraintSet.PARENT_ID,
            ConstraintSet.END
        )

        // Attach the left and right Space views between the top and bottom Space views
        constraintSet.connect(
            guidelineMarginLeft.id,
            ConstraintSet.TOP,
            guidelineMarginTop.id,
            ConstraintSet.BOTTOM
        )
        // The left and right Spaces therefore span only the height between the top and bottom
        // Spaces.
        constraintSet.connect(
            guidelineMarginLeft.id,
            ConstraintSet.BOTTOM,
            guidelineMarginBottom.id,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            guidelineMarginRight.id,
            ConstraintSet.TOP,
            guidelineMarginTop.id,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            guidelineMarginRight.id,
            ConstraintSet.BOTTOM,
            guidelineMarginBottom.id,
            ConstraintSet.TOP
        )

        // Apply the constraint percentages for each Space view
        constraintSet.constrainPercentWidth(guidelineMarginLeft.id, PADDING_PERCENTAGE)
        // On a 100px-wide view the left and right Spaces are each 20px wide.
        constraintSet.constrainPercentWidth(guidelineMarginRight.id, PADDING_PERCENTAGE)
        constraintSet.constrainPercentHeight(guidelineMarginTop.id, PADDING_PERCENTAGE)
        constraintSet.constrainPercentHeight(guidelineMarginBottom.id, PADDING_PERCENTAGE)

        // Apply setup changes
        constraintSet.applyTo(this)

        // will call onDraw() to draw the canvas.
        setWillNotDraw(false)
    }

    /**
     * Both circles are centred in the view. Example: a 200x100 view gives centre (100,50) and fill
     * radius 50.
     */
    override fun onDraw(canvas: Canvas) {

        // Fill: Draw a filled circle for the background
        if (fillColor != null && fillColor != Color.TRANSPARENT) {
            canvas.drawCircle(
                width.toFloat() / 2f,
                height.toFloat() / 2f,
                min(width.toFloat() / 2, height.toFloat() / 2),
                fillPaint
            )
        }

        // Draw border
        if (borderColor != null && borderColor != Color.TRANSPARENT) {
            // The radius shrinks by half the stroke so the outer edge touches the bounds. Example:
            // width 100 and border 6 give radius 47, with the stroke covering 44 to 50.
            canvas.drawCircle(
                width.toFloat() / 2f,
                height.toFloat() / 2f,
                min(
                    (width.toFloat() - borderWidth) / 2f,
                    (height.toFloat() - borderWidth) / 2f
                ), borderPaint
            )
        }

        // Children are dispatched after onDraw, so the image appears over both circles.
        super.onDraw(canvas)
    }

    /**
     * A null target leaves that colour untouched for the whole animation.
     */
    fun animateColorsInt(newFillColor: Int?, newBorderColor: Int?, newTintColor: Int?, durationInMillis: Long = 1000) {

        // Only animatedFraction from 0 to 1 is used, and each frame maps it onto the stored start
        // and end colours.
        val animator = ValueAnimator.ofFloat(1f)

        // Copy the current, old colors
        val oldFillColor = fillColor ?: 0
        val oldBorderColor = borderColor ?: 0
        val oldTintColor = tintColor ?: 0

        // Create a ColorEvaluator for automatically animating a transition between colors rather than having to do that manually
        val colorEvaluator = ArgbEvaluator()

        animator.addUpdateListener { animator ->

            // Calculate the intermediate colors for the animation and apply them
            newFillColor?.let { fillColor = colorEvaluator.evaluate(animator.animatedFraction, oldFillColor, it) as Int }
            newBorderColor?.let { borderColor = colorEvaluator.evaluate(animator.animatedFraction, oldBorderColor, it) as Int }
            newTintColor?.let { tintColor = colorEvaluator.evaluate(animator.animatedFraction, oldTintColor, it) as Int }
        }
        animator.addListener(object: AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Dropping listeners on end or cancel stops the finished animator from keeping
                // references to this view.
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
            }
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                animator.removeAllUpdateListeners()
                animator.removeAllListeners()
            }
        })

        animator.duration = durationInMillis

        // Only one colour animation runs at a time, so two animators never write the same
        // properties alternately.
        previousAnimator?.cancel()
        previousAnimator = animator
        animator.start()
    }

    /**
     * The arguments are colour resource ids, not colours. A null id stays null and leaves that
     * colour unchanged.
     */
    fun animateColorsRes(fillColor: Int?, borderColor: Int?, tintColor: Int?, durationInMillis: Long = 1000) {
        animateColorsInt(colorResToColorInt(fillColor),
            colorResToColorInt(borderColor),
            colorResToColorInt(tintColor),
            durationInMillis
        )
    }

    private fun colorResToColorInt(colorRes: Int?): Int? {
        return colorRes?.let { context.resources.getColorBackwardCompatible(it, context.theme) }
    }

    /**
     * With a tint set, the drawable is loaded and tinted directly. mutate() keeps the tint from
     * reaching other users of the same resource. If loading returns null, it falls back to the
     * plain call below.
     */
    fun setImageResource(resId: Int) {
        tintColor?.let {
            context?.getDrawable(resId)?.mutate()?.let {
                it.setTint(tintColor!!)
                imageView.setImageDrawable(it)
                return
            }
        }
        imageView.setImageResource(resId)
    }

    /**
     * Unlike setImageResource, this does not tint the drawable itself; the ImageView tint list set
     * by tintColor still applies.
     */
    fun setImageDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }

    fun setImageBitmap(bitmap: Bitmap?) {
        imageView.setImageBitmap(bitmap)
    }

    companion object {
        /**
         * Used when no border_width attribute is given.
         */
        private const val DEFAULT_BORDER_WIDTH_DP = 3f

        /**
         * Fraction of the view taken by each Space, leaving 60% of each dimension for the image.
         */
        private const val PADDING_PERCENTAGE = 0.2f
    }
}
