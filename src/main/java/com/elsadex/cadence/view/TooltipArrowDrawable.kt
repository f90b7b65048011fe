/*
 * Draws a dashed curve from the horizontal centre of its canvas toward the centre of a pointer
 * view, capped at the bottom by a filled triangle. The target x is read in a one-shot pre-draw
 * listener on the pointer, scheduled at construction and on every bounds change. When that x
 * changes, the cached line path is cleared, and draw rebuilds it on its next call. A single paint
 * is switched between a dashed stroke for the line and a corner-rounded fill for the triangle.
 */
package com.elsadex.cadence.view

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.CornerPathEffect
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.OneShotPreDrawListener
import com.elsadex.cadence.R
import kotlin.math.pow
import kotlin.math.sqrt

class TooltipArrowDrawable(
  resources: Resources,
  private val parent: View,
  private val pointer: View
) : Drawable() {

  /**
   * Horizontal target in the drawable's coordinates; the line path is built for this value and is
   * reset whenever it changes.
   */
  private var arrowX = 0f
  private val triangleSize: Float = resources.getDimension(R.dimen.default_arrow_triangle_size)

  private val paint = Paint().apply {
    isAntiAlias = true
    color = ResourcesCompat.getColor(resources, R.color.color_primary, null)
    strokeWidth = resources.getDimension(R.dimen.default_arrow_line_width)
  }
  private val linePath = Path()
  /**
   * An equilateral triangle with its tip pointing down: height is sqrt(s² − (s/2)²); for s = 20
   * this gives about 17.32, with the tip at (10, 17.32).
   */
  private val trianglePath = Path().apply {
    lineTo(
      triangleSize / 2,
      sqrt(triangleSize.toDouble().pow(2.0) - (triangleSize.toDouble() / 2).pow(2.0)).toFloat()
    )
    lineTo(triangleSize, 0f)
    lineTo(0f, 0f)
  }

  private val cornerEffect = CornerPathEffect(resources.getDimension(R.dimen.default_arrow_corner_radius))
  private val dashOn = resources.getDimension(R.dimen.default_arrow_dash_on)
  private val dashOff = resources.getDimension(R.dimen.default_arrow_dash_off)

  init {
    scheduleUpdate()
  }

  override fun onBoundsChange(bounds: Rect) {
    super.onBoundsChange(bounds)
    scheduleUpdate()
  }

  // Recomputes the arrow's horizontal position from the pointer's screen location before the next draw
  private fun scheduleUpdate() {
    OneShotPreDrawListener.add(pointer) {
      val location = IntArray(2)
      pointer.getLocationOnScreen(location)
      // Screen x plus half the pointer width, as an integer division, minus the parent's start
      // margin; for example 300 + 81/2 − 16 = 324. The parent must have MarginLayoutParams, or
      // this cast throws.
      val x = location[0].toFloat() + pointer.width / 2 - (parent.layoutParams as ViewGroup.MarginLayoutParams).marginStart
      if (x != arrowX) {
        arrowX = x
        linePath.reset()
      }
    }
  }

  override fun draw(canvas: Canvas) {
    paint.pathEffect = DashPathEffect(floatArrayOf(dashOn, dashOff), 0f)
    paint.style = Paint.Style.STROKE

    // Built only while empty, so the path is reused across draws until scheduleUpdate resets it.
    if (linePath.isEmpty) {
      // The line ends halfway into the triangle's band; for a height of 200 and s = 20, startY is
      // 190, and the path passes y = 0, 47.5, 142.5 and 190.
      val startY = canvas.height - triangleSize / 2
      val endY = 0f
      val startX = (canvas.width - paint.strokeWidth) / 2
      val endX = arrowX
      linePath.moveTo(startX, endY)
      linePath.rLineTo(0f, startY / 4)
      // The control points hold the start x at the top and the target x at the bottom, giving an
      // S-bend between the two vertical segments.
      linePath.cubicTo(startX, startY / 4 * 3, endX, startY / 4, endX, startY / 4 * 3)
      linePath.rLineTo(0f, startY / 4)
    }

    canvas.drawPath(linePath, paint)

    // Moves the origin so the triangle's top edge sits at the canvas bottom minus s, centred on
    // arrowX.
    canvas.translate(arrowX - triangleSize / 2, canvas.height - triangleSize)
    paint.pathEffect = cornerEffect
    paint.style = Paint.Style.FILL
    canvas.drawPath(trianglePath, paint)
  }

  override fun setAlpha(alpha: Int) {
    paint.alpha = alpha
  }

  override fun setColorFilter(colorFilter: ColorFilter?) {
    paint.colorFilter = colorFilter
  }

  @Deprecated("Deprecated in Java")
  override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
