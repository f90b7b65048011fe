/*
 * Draws the image first, then a full grey ring, then the accent arc on top. One Paint and one
 * RectF are reused across draws.
 */
package com.elsadex.cadence.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.elsadex.cadence.R

/**
 * A task's progress as a ring around its image: a grey track, and an arc in the accent colour
 * from the top, clockwise, over the given percentage.
 */
class CircularProgressImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    /**
     * A value from 0 to 100, changed only through setProgress.
     */
    private var progress = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        // 4dp in pixels, for example 8px at density 2.
        strokeWidth = 4 * resources.displayMetrics.density
    }
    private val bounds = RectF()

    /** The percentage shown, kept between 0 and 100. */
    fun setProgress(progress: Int) {
        this.progress = progress.coerceIn(0, 100)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Insets by half the stroke width so the stroke's outer edge stays inside the view: an 8px
        // stroke gives a 4px inset.
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        paint.color = ContextCompat.getColor(context, R.color.pale_grey)
        // The track is drawn first so the progress arc paints over it.
        canvas.drawArc(bounds, 0f, 360f, false, paint)
        paint.color = ContextCompat.getColor(context, R.color.color_accent)
        // Angles run clockwise from 3 o'clock, so -90 starts at 12 o'clock. Progress 25 sweeps
        // 360*25/100 = 90 degrees, a quarter of the ring.
        canvas.drawArc(bounds, -90f, 360f * progress / 100, false, paint)
    }
}
