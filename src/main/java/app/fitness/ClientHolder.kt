package app.fitness

import androidx.browser.customtabs.CustomTabsIntent

object ClientHolder {

    /**
     * Each call builds a new CustomTabsIntent builder; no instance is cached here.
     */
    val customTabsBuilder: () -> CustomTabsIntent.Builder = CustomTabsBuilderFactory

    private object CustomTabsBuilderFactory : () -> CustomTabsIntent.Builder {
        override fun invoke(): CustomTabsIntent.Builder = CustomTabsIntent.Builder()
    }
}
