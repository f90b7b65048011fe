// Stand-in for the letter-avatar drawable library (TextDrawable) that the contact lists use, which
// no registry here serves: builder() gives the builder, and its buildRound(text, color) a round
// drawable of that colour with the text centred on it in white.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

class TextDrawable private constructor(private val text: String, color: Int) : ShapeDrawable(OvalShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }

    init {
        paint.color = color
    }

    // No size of its own: it fills the bounds its view gives it.
    override fun getIntrinsicWidth() = -1

    override fun getIntrinsicHeight() = -1

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The text is 0.4 of the bounds' height, where the library uses half the smaller side.
        textPaint.textSize = bounds.height() * 0.4f
        val baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint)
    }

    class Builder {
        fun buildRound(text: String, color: Int) = TextDrawable(text, color)
    }

    companion object {
        fun builder() = Builder()
    }
}
