/*
 * Styles web content to match the app theme. A body CSS rule is built from the theme's background
 * and text colours, a density-independent font size and the layout direction, with accent-coloured
 * links added in night mode. The rule is injected into the page head through JavaScript. Colours
 * are written as #rrggbbaa hex.
 */
package com.elsadex.cadence.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import app.ui.util.getColorAttr
import com.elsadex.cadence.R

/**
 * True when the configuration's layout direction is right-to-left; the CSS direction is chosen
 * from this.
 */
fun Context.isRtl() = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL

@SuppressLint("SetJavaScriptEnabled")
fun WebView.injectThemeCSS() {

    val backgroundColor = colorToHex(context.getColorAttr(android.R.attr.colorBackground))
    val textColor = colorToHex(context.getColorAttr(R.attr.colorOnBackground))
    // CSS px are density-independent, so the device pixels are divided by the density.
    val textSize = context.resources.getDimensionPixelSize(R.dimen.web_content_size) / context.resources.displayMetrics.density

    val cssBuilder = StringBuilder().apply {
        append("body { word-break: break-word; ")
        append("direction: ").append(if (context.isRtl()) "rtl" else "ltr").append("; ")
        append("color: ").append(textColor).append("; ")
        append("font-size: ").append(textSize).append("px; ")
        append("background-color: ").append(backgroundColor).append("; ")
        append("}")

        if (context.isDarkMode()) {
            val linkColor = colorToHex(context.getColorAttr(R.attr.colorAccent))
            append(" a { color: ").append(linkColor).append("; } ")
        }
    }

    val css = cssBuilder.toString()

    // The CSS is embedded inside a double-quoted JavaScript string, so it must contain no double
    // quotes; the style element is appended to the head of whatever page is loaded at call time.
    val javascriptStr = """
                javascript:(function() {
                    var parent = document.head;
                    var style = document.createElement('style');
                    style.type = 'text/css';
                    style.innerHTML = "$css";
                    parent.appendChild(style);
                })()
                """.trimIndent()

    // JavaScript stays enabled only until the style has been injected
    settings.javaScriptEnabled = true
    evaluateJavascript(javascriptStr) {
        settings.javaScriptEnabled = false
    }
}

private fun colorToHex(color: Int): String {
    val red = Color.red(color)
    val green = Color.green(color)
    val blue = Color.blue(color)
    val alpha = Color.alpha(color)

    // Alpha goes last, as CSS eight-digit hex expects: opaque red 0xFFFF0000 becomes #ff0000ff.
    return String.format("#%02x%02x%02x%02x", red, green, blue, alpha)
}

/**
 * Undefined or unrecognised night-mode values count as light mode.
 */
private fun Context.isDarkMode(): Boolean {
    return when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
        Configuration.UI_MODE_NIGHT_YES -> true
        Configuration.UI_MODE_NIGHT_NO -> false
        Configuration.UI_MODE_NIGHT_UNDEFINED -> false
        else -> false
    }
}
