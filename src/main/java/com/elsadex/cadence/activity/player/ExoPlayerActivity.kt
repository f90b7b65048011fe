/*
 * Plays an article's video with ExoPlayer and hands back the playback position when the screen
 * closes. createIntent puts the article in the intent. onCreate reads it and feeds a progressive
 * media source built from its video URL into the player, then starts playback. onStop pauses,
 * onDestroy releases the player, and finish reports the current position first.
 */
package com.elsadex.cadence.activity.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import app.extensions.setWatchedVideoResult
import com.elsadex.cadence.R
import com.elsadex.cadence.activity.BaseActivity
import com.elsadex.cadence.model.content.Article
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

class ExoPlayerActivity : BaseActivity() {

    /**
     * Built on first use in onCreate. onDestroy releases it, so it must not be used after that.
     */
    private val player by lazy { SimpleExoPlayer.Builder(this).build() }

    private val userAgent: String by lazy { Util.getUserAgent(this, packageName) }

    private val article: Article by lazy {
        // Throws on first access if the extra is missing. createIntent uses the same key, so
        // launching through it avoids that.
        intent.getParcelableExtra<Article>("extra.article") ?: throw IllegalStateException("No article provided")
    }

    override fun finish() {
        // Reads the position in milliseconds before super.finish, while the player is still live,
        // so the result is set before the activity closes.
        setWatchedVideoResult(player.currentPosition)

        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_exo_player)

        val playerView = findViewById<PlayerView>(R.id.viewExoPlayer)
        playerView.player = player

        val source = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(this, userAgent))
            .createMediaSource(MediaItem.fromUri(Uri.parse(article.videoUrl)))

        player.setMediaSource(source)
        player.prepare()
        player.playWhenReady = true

        findViewById<Toolbar>(R.id.toolbar)
            .apply { setSupportActionBar(this) }
            .also { title = article.title }

        findViewById<ImageView>(R.id.imageClose).apply { setOnClickListener { finish() } }
    }

    override fun onStop() {
        player.playWhenReady = false
        super.onStop()
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar's up button goes through finish, as the close icon does, so both report
            // the position.
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object Launcher {

        fun createIntent(context: Context, article: Article) =
            Intent(context, ExoPlayerActivity::class.java)
                .apply { putExtra("extra.article", article) }
    }
}
