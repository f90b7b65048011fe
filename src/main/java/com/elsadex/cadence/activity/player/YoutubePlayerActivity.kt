/*
 * Loads the URL passed in its intent into a full-screen WebView created in code, with JavaScript
 * turned on.
 */
package com.elsadex.cadence.activity.player

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import com.elsadex.cadence.activity.BaseActivity

/**
 * Plays a video hosted on YouTube in its own web page.
 */
class YoutubePlayerActivity : BaseActivity() {

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this).apply { settings.javaScriptEnabled = true }
        setContentView(webView)
        // Without the extra, the WebView stays blank.
        intent.getStringExtra("extra.video.url")?.let { webView.loadUrl(it) }
    }

    companion object Launcher {

        /**
         * Writes the key that onCreate reads; from Java it is called as
         * YoutubePlayerActivity.Launcher.createIntent.
         */
        fun createIntent(context: Context, videoUrl: String) =
            Intent(context, YoutubePlayerActivity::class.java)
                .apply { putExtra("extra.video.url", videoUrl) }
    }
}
