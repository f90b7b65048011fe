/*
 * Paints a solid-color background whose top edge is tilted. The draw method rotates the canvas by
 * -2 degrees around the point (bounds width, 0) and fills a rectangle. The applySkewedBackground
 * extension resolves a color resource and installs this drawable as a view's background.
 */
package com.elsadex.cadence.util

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

class SkewedDrawable(
    @ColorInt private val color: Int
) : Drawable() {

    private val paint = Paint().apply {
        setColor(color)
        isAntiAlias = true
    }

    companion object {
        fun View.applySkewedBackground(@ColorRes colorId: Int) {
            this.background = SkewedDrawable(
                ResourcesCompat.getColor(
                    resources,
                    colorId,
                    null
                )
            )
        }
    }

    override fun draw(canvas: Canvas) {
        val angle = -2f
        val px = bounds.width().toFloat()
        val py = 0f

        val count = canvas.save()
        canvas.rotate(angle, px, py)
        try {
            // The rectangle starts one full width to the left of the bounds. Rotating about that
            // top-right pivot moves the lower left of an unextended rectangle to the right, which
            // would leave that corner unpainted.
            canvas.drawRect(
                (bounds.left - bounds.width()).toFloat(),
                bounds.top.toFloat(),
                bounds.right.toFloat(),
                bounds.bottom.toFloat(),
                paint
            )
        } finally {
            canvas.restoreToCount(count)
        }
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int =
        PixelFormat.TRANSLUCENT
}
