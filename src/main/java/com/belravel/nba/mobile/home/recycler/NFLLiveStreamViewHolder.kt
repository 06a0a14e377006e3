/*
 * Shows a live game stream in a list row, gated on GPS location and, for one category of game, on
 * a mobile-data connection. bind fetches the home index and, once fine location and GPS are
 * available, registers this holder as a GPS listener. Each fix then runs a chain of blocking
 * network calls on the io scheduler: home index, auth token, session token, media objects,
 * playback URL. The chain's result creates and attaches the player fragment on the main thread,
 * while its steps write shared fields (homeData, mediaObjectsResponse, sessionDmaCode, checkWifi)
 * that later steps and the player arguments read. Overlays replace the player when the location or
 * network checks fail, and a lifecycle observer stops GPS updates when the activity is destroyed.
 */
package com.belravel.nba.mobile.home.recycler

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView

import com.auth0.android.jwt.JWT
import com.google.gson.Gson
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.activity.YinzActivity
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.NodeFactory
import com.belravel.integrations.anvato.AnvatoFragmentKot
import com.belravel.integrations.anvato.model.AuthTokenData
import com.belravel.integrations.anvato.model.PlaybackUrlData
import com.belravel.integrations.anvato.model.SessionTokenData
import com.belravel.nba.mobile.home.data.DMAResponse
import com.belravel.nba.mobile.home.data.HomeData
import com.belravel.nba.mobile.home.dma.DMAManager
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobileapp.R

import java.util.concurrent.Callable

import okhttp3.Headers
import okhttp3.Request

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The constructor needs a non-null cache, or init throws, and a view whose context is a
 * FragmentActivity; casts elsewhere also assume that context is an Activity and a YinzActivity.
 */
class NFLLiveStreamViewHolder(val view: View, viewHolderCache: ViewHolderCacheProvider?) :
        RecyclerView.ViewHolder(view), LocationListener {

    private lateinit var anvatoPlayerContainer: LinearLayout
    private lateinit var rootContainer: FrameLayout
    /**
     * It has no initializer, so init must assign it on every path that does not throw.
     */
    private var playbackData: PlaybackUrlData?
    private var anvatoFragment: AnvatoFragmentKot? = null
    /**
     * Written by the home index callable on an io thread and read with !! by later chain steps, so
     * bind's fetch must succeed before any fix can build its URLs.
     */
    private var homeData: HomeData? = null
    /**
     * Stops setLocationListener from registering the GPS listener twice; it is cleared when
     * updates are removed or the mobile-data check passes, so the next call registers again.
     */
    private var listenerSet = false
    private lateinit var locationOverlay: TextView
    private lateinit var cellularOverlay: TextView
    private var locationManager: LocationManager? = null
    private lateinit var context: Context
    /**
     * True when the last matched game is the cellular category; setLocationListener then re-checks
     * the network before GPS registration goes on.
     */
    private var checkWifi = false
    /**
     * The media object whose game id matched the home index; its title, content id and networks
     * become player arguments.
     */
    private var mediaObjectsResponse: DMAResponse? = null
    /**
     * The dmaCode claim from the last session token, passed to the player.
     */
    private var sessionDmaCode: String? = null
    /**
     * Nullable because onLocationChanged assigns through a safe call; the 0.0 starting values are
     * what forcePlayerForTesting passes before any fix.
     */
    private var longitude: Double? = 0.0
    private var latitude: Double? = 0.0

    /**
     * Must run before any other method here, since it sets the lateinit views, the context and the
     * location manager; the index URL gets "/preview" appended only in preview mode.
     */
    fun bind() {
        rootContainer = view.findViewById(R.id.nfl_live_stream_root)!!
        anvatoPlayerContainer = view.findViewById(R.id.anvato_player_fragment)!!
        locationOverlay = view.findViewById(R.id.location_overlay)!!
        cellularOverlay = view.findViewById(R.id.cellular_overlay)!!
        context = view.context
        locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        getHomeIndexObservable(Config.getBaseUrl() +
                context.resources.getString(R.string.LOADING_PATH_HOME) +
                if (HiddenSettingsActivity.isInPreviewMode) "/preview" else "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<HomeData>() {

                    override fun onCompleted() {}

                    // The parameter shadows the field; the field itself is set inside the
                    // callable. Location counts as granted only with both the fine-location
                    // permission and an enabled GPS provider.
                    override fun onNext(homeData: HomeData) {
                        rootContainer.visibility = View.VISIBLE
                        // Hide player fragment. Only show once its populated in setLocationListener
                        // If we don't have permissions, setLocationListener will never be called to populate the player, so show location overlay
                        if (isLocationGranted()) {
                            locationOverlay.visibility = View.GONE
                            setLocationListener()
                        } else {
                            // Removes any player left attached by an earlier bind or fix.
                            hideAnvatoFragment()
                            locationOverlay.visibility = View.VISIBLE
                        }

                    }

                    // Errors are only logged, so the row's views keep whatever state they had.
                    override fun onError(e: Throwable) {
                        DLog.v("DMA:RxNetworkCall", "ERROR")
                    }
                })
    }

    /**
     * Attaches a player with a fixed id and skips the location and network chain; the other
     * arguments are whatever the fields hold, so before any fix the game fields are null and the
     * coordinates are 0.0.
     */
    fun forcePlayerForTesting() {
        rootContainer.visibility = View.VISIBLE
        anvatoFragment = AnvatoFragmentKot.newInstance(context, "anvato22", context.resources.getString(R.string.nielsen_app_id), context.resources.getString(R.string.app_name), sessionDmaCode, mediaObjectsResponse?.title, mediaObjectsResponse?.shieldContentId, mediaObjectsResponse?.network, mediaObjectsResponse?.hostNetwork, latitude, longitude, context.resources.getString(R.string.adobe_site_name), (context as YinzActivity).getAnalyticsMajorString())
        anvatoPlayerContainer.visibility = View.VISIBLE
        val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
        // replace swaps out whatever fragment the container already holds.
        transaction.replace(R.id.anvato_player_fragment, anvatoFragment!!)
        transaction.commit()
    }

    init {
        if (viewHolderCache != null) {
            playbackData = viewHolderCache.playbackData
        } else {
            throw IllegalArgumentException("Must provide team toggle cache")
        }
        // GPS updates stop with the screen, so later fixes cannot reach a destroyed activity.
        (view.context as FragmentActivity).lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) removeLocationUpdates()
        })
    }

    /** A recycled row, or the screen's end, stops its GPS updates; the next bind registers them again. */
    fun removeLocationUpdates() {
        // Before bind runs, locationManager is still null and the safe call does nothing.
        locationManager?.removeUpdates(this)
        listenerSet = false
    }

    /**
     * Touches views, so callers on the io thread post it with runOnUiThread. The container is
     * hidden even with no fragment; when one exists it is removed, its playback stopped and the
     * field cleared so the next successful chain creates a fresh player.
     */
    fun hideAnvatoFragment() {
        anvatoPlayerContainer.visibility = View.GONE
        if (anvatoFragment != null) {
            val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
            transaction.remove(anvatoFragment!!).commit()
            anvatoFragment?.stopPlayback()
            anvatoFragment = null
        }
    }

    private fun setLocationListener() {

        // A cellular-category game was last matched: on mobile data the flags reset, the overlay
        // clears and the listener is registered again below; on any other connection the overlay
        // replaces the player, updates stop and registration is skipped.
        if (checkWifi) {
            if (isConnectedToMobileData()) {
                checkWifi = false
                listenerSet = false
                cellularOverlay.visibility = View.GONE
                anvatoPlayerContainer.visibility = View.VISIBLE
            } else {
                (context as Activity).runOnUiThread(object : Runnable {
                    override fun run() {
                        cellularOverlay.visibility = View.VISIBLE
                        hideAnvatoFragment()
                        // Inside the Runnable, plain this would be the Runnable, so the holder is
                        // named explicitly to unregister it as the listener.
                        locationManager?.removeUpdates(this@NFLLiveStreamViewHolder)
                    }
                })
                return
            }
        }

        if (!listenerSet && isLocationGranted()) {
            // Removing first keeps a single registration even if the system still holds an earlier
            // one.
            locationManager?.removeUpdates(this)
            // Asks for GPS fixes with a 15000 ms minimum interval and a 10 meter minimum distance;
            // each fix re-runs the whole network chain.
            locationManager?.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    15000L,
                    10f,
                    this
            )
            listenerSet = true
        }
    }

    /**
     * The !! relies on bind having set locationManager first.
     */
    private fun isLocationGranted(): Boolean {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                return true
            }
        }
        return false
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    /**
     * Each fix stores the coordinates and re-runs the full chain; a player already attached is
     * kept, so later fixes only refresh the shared fields.
     */
    override fun onLocationChanged(location: Location) {
        longitude = location?.longitude
        latitude = location?.latitude
        populateAnvatoPlayer()
    }

    private fun populateAnvatoPlayer() {
        val homeIndexUrl = Config.getBaseUrl() + context.resources.getString(R.string.LOADING_PATH_HOME) + if (HiddenSettingsActivity.isInPreviewMode) "/preview" else ""
        val authTokenUrl = context.resources.getString(R.string.signon_server_url) + context.resources.getString(R.string.LOADING_PATH_DMA_AUTH_TOKEN) + "?application=" + Config.APP_ID
        // The coordinates are appended straight to the node's session token URL, so latitude 40.5
        // and longitude -80.0 on a phone add "40.5,-80.0?formFactor=MOBILE_PHONE".
        val sessionTokenUrl = "${homeData!!.dmaNode.sessionTokenUrl}${latitude},${longitude}?formFactor=${if (Config.isTabletApp) "TABLET" else "MOBILE_PHONE"}"
        // Read now from the current homeData, before the chain refreshes the home index.
        val playbackUrl = homeData!!.dmaNode.playbackUrl

        // The steps run in order on one io thread, since the inner callables have no scheduler of
        // their own. The refreshed home index is ignored by the next flatMap, but its callable
        // updates homeData and the overlay texts, which the media object and playback steps read.
        getHomeIndexObservable(homeIndexUrl)
                .flatMap { getAuthTokenObservable(authTokenUrl) }
                .flatMap { authTokenData -> getSessionTokenObservable(sessionTokenUrl, authTokenData!!) }
                .flatMap { sessionTokenData -> getMediaObjectObservable(sessionTokenData!!) }
                .flatMap { dmaResponses -> getPlaybackObservable(playbackUrl, dmaResponses!!) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<PlaybackUrlData>() {

                    override fun onCompleted() {}

                    override fun onNext(playbackUrlResponse: PlaybackUrlData) {
                        Log.v("Anvato", playbackUrlResponse.toString())
                        // A game found again shows the row that a fix without it hid.
                        rootContainer.visibility = View.VISIBLE
                        // Later fixes reach here with a player already attached and change nothing
                        // on screen except the row's visibility.
                        if (anvatoFragment == null) {
                            anvatoFragment = AnvatoFragmentKot.newInstance(context, playbackUrlResponse.mcpPlaybackId, context.resources.getString(R.string.nielsen_app_id), context.resources.getString(R.string.app_name), sessionDmaCode, mediaObjectsResponse?.title, mediaObjectsResponse?.shieldContentId, mediaObjectsResponse?.network, mediaObjectsResponse?.hostNetwork, latitude, longitude, context.resources.getString(R.string.adobe_site_name), (context as YinzActivity).getAnalyticsMajorString())
                            anvatoPlayerContainer.visibility = View.VISIBLE
                            cellularOverlay.visibility = View.GONE
                            val transaction = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                            transaction.replace(R.id.anvato_player_fragment, anvatoFragment!!)
                            transaction.commit()
                        }
                    }

                    // Any failing step, including a thrown network or parse exception, ends here
                    // and is only logged.
                    override fun onError(e: Throwable) {
                        DLog.v("DMA:RxNetworkCall", "ERROR")
                    }
                })
    }

    /**
     * Makes a blocking OkHttp call, so callers must subscribe on a background scheduler, as both
     * do. ConnectionFactory's default parameters and headers are added. On success the body is
     * parsed into HomeData, stored in the field and pushed to the overlays; a failed status
     * returns null.
     */
    private fun getHomeIndexObservable(homeIndexUrl: String): Observable<HomeData> {
        return Observable.fromCallable(
                object : Callable<HomeData> {
                    override fun call(): HomeData? {

                        val client = OkConnectionFactory.getCachedClient()
                        val urlWithQueryParams = ConnectionFactory.addQueryParameters(homeIndexUrl, ConnectionFactory.DEFAULT_PARAMETERS)
                        val request = Request.Builder()
                                .url(urlWithQueryParams)
                                .headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS))
                                .build()
                        Log.v("DMA:RxNetworkCall", request.toString())
                        val response = client.newCall(request).execute()
                        if (response.isSuccessful) {
                            homeData = HomeData(NodeFactory.nodeFromString(response.body()?.string()))
                            setOverlayData()
                            return homeData
                        } else {
                            return null
                        }
                    }
                }
        )
    }


    /**
     * Posted to the UI thread because its caller runs on io; null home data leaves the overlay
     * texts unchanged.
     */
    private fun setOverlayData() {
        (context as Activity).runOnUiThread(
                object : Runnable {
                    override fun run() {
                        if (homeData != null) {
                            locationOverlay.text = homeData?.dmaNode?.locationOverlay?.message
                            cellularOverlay.text = homeData?.dmaNode?.cellularOverlay?.message
                        }
                    }
                }
        )
    }


    /**
     * Reuses DMAManager's token while it reports one valid, and fetches a new one only otherwise.
     * A fetched token is stored in DMAManager before it is read back and returned.
     */
    private fun getAuthTokenObservable(authTokenUrl: String): Observable<AuthTokenData?> {
        return Observable.fromCallable(
                object : Callable<AuthTokenData?> {
                    override fun call(): AuthTokenData? {
                        if (DMAManager.isAuthTokenValid()) {
                            return DMAManager.getAuthToken()
                        } else {
                            val client = OkConnectionFactory.getCachedClient()
                            val urlWithQueryParams = ConnectionFactory.addQueryParameters(authTokenUrl, ConnectionFactory.DEFAULT_PARAMETERS)
                            val request = Request.Builder()
                                    .url(urlWithQueryParams)
                                    .headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS))
                                    .build()
                            Log.v("DMA:RxNetworkCall", request.toString())
                            val response = client.newCall(request).execute()
                            if (response.isSuccessful) {
                                DMAManager.setAuthToken(AuthTokenData(NodeFactory.nodeFromString(response.body()?.string())))
                                return DMAManager.getAuthToken()
                            } else {
                                return null
                            }
                        }
                    }
                }
        )
    }

    /**
     * Sends the auth access token as a bearer header to the URL that carries the coordinates. The
     * JSON body becomes SessionTokenData, which keeps the auth token so later steps can sign
     * requests from it alone, and the dmaCode claim is decoded here for the player.
     */
    private fun getSessionTokenObservable(sessionTokenUrl: String, authTokenData: AuthTokenData): Observable<SessionTokenData?> {
        return Observable.fromCallable(
                object : Callable<SessionTokenData?> {
                    override fun call(): SessionTokenData? {
                        val client = OkConnectionFactory.getCachedClient()
                        val gson = Gson()

                        val request = Request.Builder()
                                .url(sessionTokenUrl)
                                .addHeader("Authorization", "Bearer ${authTokenData.accessToken}")
                                .addHeader("Accept", "*/*")
                                .addHeader("Content-Type", "application/json")
                                .addHeader("Accept-Language", "en-us")
                                .build()

                        Log.v("DMA:RxNetworkCall", request.toString())
                        val response = client.newCall(request).execute()
                        if (response.isSuccessful) {
                            val sessionTokenData = gson.fromJson(response.body()?.charStream(), SessionTokenData::class.java)
                            sessionTokenData.authToken = authTokenData // Keep the auth token used for this request with the session token
                            sessionDmaCode = getDecodedDmaCode(sessionTokenData.sessionToken)
                            return sessionTokenData
                        } else {
                            return null
                        }
                    }
                }
        )
    }

    /**
     * Reads the "dmaCode" claim from the token's payload and returns null when that claim is
     * absent; a malformed token throws, which ends the chain in onError.
     */
    fun getDecodedDmaCode(token: String): String? {
        val jwt = JWT(token)
        return jwt.getClaim("dmaCode").asString()
    }


    /**
     * Requests the media object list from the home index's dma URL, sending both the access token
     * and the session token.
     */
    private fun getMediaObjectObservable(sessionTokenData: SessionTokenData): Observable<Array<DMAResponse>?> {
        return Observable.fromCallable(
                object : Callable<Array<DMAResponse>?> {
                    override fun call(): Array<DMAResponse>? {
                        val client = OkConnectionFactory.getCachedClient()
                        val gson = Gson()
                        val mediaObjectUrl = homeData!!.dmaNode.url

                        val request = Request.Builder()
                                .url(mediaObjectUrl)
                                .addHeader("Authorization", "Bearer ${sessionTokenData.authToken.accessToken}")
                                .addHeader("Accept", "*/*")
                                .addHeader("Content-Type", "application/json")
                                .addHeader("Accept-Language", "en-us")
                                .addHeader("nfl_session", sessionTokenData.sessionToken)
                                .build()

                        Log.v("DMA:RxNetworkCall", request.toString())
                        val response = client.newCall(request).execute()
                        if (response.isSuccessful) {
                            val dmaResponses = gson.fromJson(response.body()?.charStream(), Array<DMAResponse>::class.java)
                            // Only the first element receives the session data, because
                            // getPlaybackObservable reads its tokens from dmaResponses[0]; an
                            // empty array is returned as it is.
                            if (dmaResponses.isNotEmpty())
                                dmaResponses[0].sessionTokenData = sessionTokenData
                            return dmaResponses
                        } else {
                            return null
                        }
                    }
                }
        )
    }

    /**
     * Picks the media object whose game id equals the home index's current game id, then decides
     * whether playback is allowed on this network before requesting the playback URL.
     */
    private fun getPlaybackObservable(playbackUrl: String, dmaResponses: Array<DMAResponse>): Observable<PlaybackUrlData> {
        return Observable.fromCallable(
                object : Callable<PlaybackUrlData> {
                    override fun call(): PlaybackUrlData? {
                        val client = OkConnectionFactory.getCachedClient()
                        val gson = Gson()

                        // Get the MediaObject with the GameId that matches the GameId from the HomeIndex call
                        var matchingDMAResponse: DMAResponse? = null
                        // With several matches the last one wins, since each match overwrites the
                        // variable.
                        dmaResponses.forEach {
                            if (it.currentGameId == homeData?.dmaNode?.currentGameId)
                                matchingDMAResponse = it
                        }

                        mediaObjectsResponse = matchingDMAResponse

                        // If matchingDMAResponse is null, we do not even try to populate the video player.
                        if (mediaObjectsResponse == null) {
                            // With no match, including an empty list, the row is hidden and the
                            // chain emits null, so dmaResponses[0] is never read in that case.
                            DLog.v("Anvato", "Game ID not found in media objects")
                            (context as Activity).runOnUiThread {
                                rootContainer.visibility = View.GONE
                            }
                            return null
                        }

                        // Check category type of the mediaObject
                        if (mediaObjectsResponse!!.gameCategory == homeData?.dmaNode?.cellularGameCategory &&
                                mediaObjectsResponse!!.networkChannels[0] == homeData?.dmaNode?.cellularNetworkChannel) {
                            // If matching type, check if using cellular data
                            checkWifi = true
                            // A game counts as cellular only when its category and its first
                            // network channel both equal the home index values. Such a game plays
                            // only on mobile data, so any other connection or none shows the
                            // overlay, and checkWifi makes setLocationListener re-check later.
                            if (!isConnectedToMobileData()) {
                                (context as Activity).runOnUiThread {
                                    cellularOverlay.visibility = View.VISIBLE
                                    hideAnvatoFragment()
                                }
                                return null
                            }
                        } else {
                            // Any other game clears the flag and plays on any network.
                            checkWifi = false
                        }

                        // The query carries the key for the form factor, the device's ANDROID_ID,
                        // the form factor itself and the current network type.
                        val queryParams = HashMap<String, String>()
                        queryParams["anvack"] = if (Config.isTabletApp) AnvatoFragmentKot.ANVACK_KEY_TABLET else AnvatoFragmentKot.ANVACK_KEY_MOBILE
                        queryParams["deviceInfo"] = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                        queryParams["formFactor"] = if (Config.isTabletApp) "TABLET" else "MOBILE_PHONE"
                        queryParams["networkType"] = if (isConnectedToMobileData()) "cellular" else "wifi"
                        // The content id is appended straight to playbackUrl before the query
                        // parameters are added.
                        val playbackUrlWithQueryParams = ConnectionFactory.addQueryParameters(playbackUrl + mediaObjectsResponse?.shieldContentId, queryParams)

                        // The tokens come from the first media object, where
                        // getMediaObjectObservable attached them, not from the matched one.
                        val request = Request.Builder()
                                .url(playbackUrlWithQueryParams)
                                .addHeader("Authorization", "Bearer ${dmaResponses[0].sessionTokenData.authToken.accessToken}")
                                .addHeader("Accept", "*/*")
                                .addHeader("Content-Type", "application/json")
                                .addHeader("Accept-Language", "en-us")
                                .addHeader("nfl_session", dmaResponses[0].sessionTokenData.sessionToken)
                                .build()

                        Log.v("DMA:RxNetworkCall", request.toString())
                        val response = client.newCall(request).execute()
                        if (response.isSuccessful) {
                            return gson.fromJson(response.body()?.charStream(), PlaybackUrlData::class.java)
                        } else {
                            return null
                        }
                    }
                }
        )
    }

    /**
     * Looks only at the active network: with none active it returns false, so a cellular-only game
     * shows its overlay and other games report "wifi".
     */
    private fun isConnectedToMobileData(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetworkInfo
        return (network != null && network.type == ConnectivityManager.TYPE_MOBILE)
    }

}
