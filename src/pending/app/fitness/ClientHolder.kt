package app.fitness

import app.core.client.Client

object ClientHolder {

    /**
     * Each call builds a new Client; no instance is cached here.
     */
    val clientFactory: () -> Client = ClientInitializer

    private object ClientInitializer : () -> Client {
        override fun invoke(): Client = Client.Builder().build()
    }
}
