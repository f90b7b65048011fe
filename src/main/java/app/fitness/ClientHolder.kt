package app.fitness

import androidx.browser.customtabs.CustomTabsIntent

object ClientHolder {

    /**
     * Each call builds a new CustomTabsIntent builder; no instance is cached here.
     */
    val clientFactory: () -> CustomTabsIntent.Builder = ClientInitializer

    private object ClientInitializer : () -> CustomTabsIntent.Builder {
        override fun invoke(): CustomTabsIntent.Builder = CustomTabsIntent.Builder()
    }
}
