/*
 * Base for game screens that fetch one XML document per view and hand it to subclass hooks.
 * onViewCreated builds the URL from the game id argument, fetches and parses on the io scheduler,
 * then on the main thread calls loadWithNode and then populate, passing the constructor's type to
 * both. onDestroyView cancels the request, so the hooks never run after the view is gone.
 */
package com.belravel.nba.mobile.gamestats.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.Node
import com.belravel.common.android.xml.NodeFactory
import com.belravel.nba.mobile.util.config.Config
import okhttp3.Headers
import okhttp3.Request
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException

/**
 * Loads the game's XML from Config.getBaseUrl() + loadingPath (a string resource formatted with the
 * "ARG_GAME_ID" argument) once the view exists, then calls loadWithNode and populate on the main thread.
 */
abstract class GameLoadingFragment<T>(private val type: Int) : Fragment() {

    abstract val loadingPath: Int
    /**
     * Never assigned in this class; left for subclasses.
     */
    var data: T? = null
    private var subscription: Subscription? = null

    open fun loadWithNode(type: Int, node: Node?) {}

    open fun populate(type: Int) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument gives an empty game id instead of failing.
        val gameId = arguments?.getSerializable("ARG_GAME_ID")?.toString() ?: ""
        val url = ConnectionFactory.addQueryParameters(Config.getBaseUrl() + getString(loadingPath, gameId),
                ConnectionFactory.DEFAULT_PARAMETERS)
        subscription = Observable.fromCallable {
            val request = Request.Builder().url(url).headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS)).build()
            // use closes the response whether parsing succeeds or throws.
            OkConnectionFactory.getCachedClient().newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("HTTP " + response.code() + " for " + url)
                NodeFactory.nodeFromString(response.body()?.string())
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ node ->
                    loadWithNode(type, node)
                    populate(type)
                }, { e -> DLog.e("GameLoadingFragment", e) })
    }

    override fun onDestroyView() {
        subscription?.unsubscribe()
        super.onDestroyView()
    }
}
