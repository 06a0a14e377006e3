/*
 * Starts comScore analytics by adding a publisher configuration to the shared configuration, then
 * starting the library with the injected context.
 */
package com.belravel.integrations.comscore

import android.content.Context
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import javax.inject.Inject
import org.jetbrains.anko.doAsync

class ComscoreInitializer @Inject constructor(private val context: Context) {

    fun initComScore() {
        // doAsync runs this on a background thread, so initComScore returns before setup finishes.
        doAsync {
            val publisherConfiguration =
                PublisherConfiguration.Builder()
                    .publisherId("COMSCORE_PUBLISHER_ID")
                    .build()
            Analytics.getConfiguration().addClient(publisherConfiguration)
            Analytics.start(context)
        }
    }
}
