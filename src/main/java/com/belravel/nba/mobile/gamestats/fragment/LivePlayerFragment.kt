/*
 * Shows a live game video on the game stats screen when the box score marks the game as NFL live
 * video, gated on location permission and network type. populate sets up the CTA image and, for
 * that video type, loads the home index to get overlay texts and DMA endpoints, then registers for
 * GPS updates if allowed. Each location fix runs a chain of requests on an io thread: home index,
 * auth token, session token, media objects, then playback URL. Its result creates and attaches an
 * AnvatoFragmentKot. homeData, mediaObjectsResponse, checkWifi and sessionDmaCode are written by
 * that background chain and read later on the main thread.
 */
package com.belravel.nba.mobile.gamestats.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.auth0.android.jwt.JWT
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import com.belravel.common.android.network.ConnectionFactory
import com.belravel.common.android.network.OkConnectionFactory
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.DLog
import com.belravel.common.android.xml.Node
import com.belravel.common.android.xml.NodeFactory
import com.belravel.integrations.anvato.AnvatoFragmentKot
import com.belravel.integrations.anvato.model.AuthTokenData
import com.belravel.integrations.anvato.model.PlaybackUrlData
import com.belravel.integrations.anvato.model.SessionTokenData
import com.belravel.nba.mobile.gamestats.boxscore.data.BoxScoreData
import com.belravel.nba.mobile.home.data.DMAResponse
import com.belravel.nba.mobile.home.data.HomeData
import com.belravel.nba.mobile.home.dma.DMAManager
import com.belravel.nba.mobile.settings.application.HiddenSettingsActivity
import com.belravel.nba.mobile.util.config.Config
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver
import com.belravel.nba.mobileapp.R

import java.util.HashMap

import okhttp3.Headers
import okhttp3.Request

import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Acts as its own LocationListener, so registering and removeUpdates both pass this, and removing
 * updates clears exactly the registration made in setLocationListener.
 */
class LivePlayerFragment : GameLoadingFragment<BoxScoreData?>(TYPE), LocationListener {

    private lateinit var rootContainer: LinearLayout
    private lateinit var anvatoPlayerContainer: LinearLayout
    internal lateinit var videoContainer: FrameLayout
    private lateinit var locationOverlay: TextView
    internal lateinit var cellularOverlay: TextView
    private lateinit var cta: ImageView

    /**
     * Both start at 0.0, but the DMA chain only runs after a fix has replaced them. They feed both
     * the session token URL and the player.
     */
    private var latitude: Double? = 0.0
    private var longitude: Double? = 0.0
    /**
     * True while a GPS registration is active. It keeps setLocationListener from registering
     * twice, and clearing it makes the next call register again.
     */
    private var listenerSet: Boolean = false
    private var locationManager: LocationManager? = null

    /**
     * Written on an io thread by getHomeIndexObservable on each home index load.
     * populateAnvatoPlayer, getMediaObjectObservable and getPlaybackObservable force or read its
     * dmaNode, so they need a successful load first.
     */
    internal var homeData : HomeData? = null
    /**
     * The media object matching the current game, set by getPlaybackObservable (null when none
     * matches). It is read for title, content id and networks when the player is built.
     */
    internal var mediaObjectsResponse: DMAResponse? = null
    /**
     * Set true by getPlaybackObservable when the matched feed is the cellular category and
     * channel. While true, setLocationListener allows playback only on a mobile data connection.
     */
    internal var checkWifi = false
    /**
     * DMA code read from the session token's JWT on an io thread and passed to the player.
     */
    private var sessionDmaCode: String? = null

    /**
     * Non-null only while a player is attached. populateAnvatoPlayer builds a new one only when
     * this is null, so later location fixes keep the existing player.
     */
    private var anvatoFragment: AnvatoFragmentKot? = null
    private var homeIndexSubscription: Subscription? = null
    private var dmaSubscription: Subscription? = null
    override val loadingPath: Int
        get() = R.string.LOADING_PATH_GAMESTATS_BOXSCORE

    companion object {
        /**
         * Type code shared with the base class; loadWithNode and populate act only on this value.
         */
        private const val TYPE = 7
        @JvmStatic
        val TAG: String =
                LivePlayerFragment::class.java.simpleName
        /**
         * Shared by every instance in the process. It is set false when the home index load ends
         * with data or an error, when the game has no NFL live video, or by forcePlayerForTesting.
         */
        @JvmStatic
        var livePlayerLoading: Boolean = true


        @JvmStatic
        fun newInstance(gameId: String): Fragment {
            // Stores the game id in the fragment arguments under ARG_GAME_ID, which the framework
            // keeps across fragment re-creation.
            val args = Bundle()
            args.putSerializable("ARG_GAME_ID", gameId)
            val fragment = LivePlayerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each lookup is forced non-null, so the layout must contain all six ids.
        val v: View = inflater.inflate(R.layout.live_player_fragment_layout, container, false)
        rootContainer = v.findViewById(R.id.root)!!
        videoContainer = v.findViewById(R.id.video_container)!!
        anvatoPlayerContainer = v.findViewById(R.id.anvato_player_fragment)!!
        locationOverlay = v.findViewById(R.id.location_overlay)!!
        cellularOverlay = v.findViewById(R.id.cellular_overlay)!!
        cta = v.findViewById(R.id.cta)!!
        return v
    }

    override fun loadWithNode(type: Int, node: Node?) {

        // Builds BoxScoreData only for TYPE; other types leave data unchanged.
        if (type == TYPE) {
            data = BoxScoreData(node)
        }
    }

    override fun populate(type: Int) {
        super.populate(type)
        if (type == TYPE) {
            // data must already be set by loadWithNode, or the non-null assertion throws.
            data!!.let { data ->

                if (data.liveVideoType == BoxScoreData.LiveVideoType.NFL) {
                    // Stored for isLocationGranted and the GPS registration. isLocationGranted
                    // forces it non-null, so this must run before the onNext below.
                    locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    // Preview mode appends a path segment, giving base URL + home path +
                    // "/preview".
                    val dmaIndexUrl =
                        (Config.getBaseUrl() + getString(R.string.LOADING_PATH_HOME)
                                + (if (HiddenSettingsActivity.isInPreviewMode) "/preview" else ""))
                    // This first load only fills homeData and the overlay texts and decides
                    // whether to listen for location. Playback itself starts from
                    // onLocationChanged.
                    homeIndexSubscription = getHomeIndexObservable(dmaIndexUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Subscriber<HomeData>() {
                            override fun onCompleted() {
                            }

                            // On failure the loading flag clears, but no location listener is set,
                            // so no playback chain starts.
                            override fun onError(e: Throwable) {
                                DLog.v("DMA:RxNetworkCall", "ERROR")
                                livePlayerLoading = false
                            }

                            override fun onNext(homeData: HomeData) {
                                videoContainer.visibility = View.VISIBLE
                                livePlayerLoading = false

                                // Without fine location permission, or with GPS off, any player is
                                // removed and the location overlay shows instead. With both, the
                                // next fix triggers populateAnvatoPlayer.
                                if (isLocationGranted()) {
                                    locationOverlay.visibility = View.GONE
                                    setLocationListener()
                                } else {
                                    hideAnvatoFragment()
                                    locationOverlay.visibility = View.VISIBLE
                                }
                            }
                        })
                } else {
                    // Other video types hide the whole root and drop any player already running.
                    livePlayerLoading = false
                    rootContainer.visibility = View.GONE
                    anvatoFragment?.stopPlayback()
                    anvatoFragment = null
                }
                // The CTA appears only when an image URL is present; a tap sends its url through
                // YCUrlResolver.
                if (data.cta.imageUrl.isNotEmpty()) {
                    cta.visibility = View.VISIBLE
                    Picasso.get().load(data.cta.imageUrl).into(cta)
                    cta.contentDescription = data.cta.altText
                    cta.setOnClickListener {
                        YCUrlResolver.get().resolveUrl(data.cta.url, context)
                    }
                } else {
                    cta.visibility = View.GONE
                }

            }
        }
    }

    /**
     * Builds and attaches a player directly, skipping the token chain, with whatever location and
     * media object are current. The activity must be attached and be a YinzMenuActivity, or the
     * non-null assertion or cast throws.
     */
    fun forcePlayerForTesting() {
        videoContainer.visibility = View.VISIBLE
        livePlayerLoading = false
        val nielsenAppId = activity!!.resources.getString(R.string.nielsen_app_id)
        val nielsenChannelName = activity!!.resources.getString(R.string.app_name)
        val title = mediaObjectsResponse?.title
        val shieldContentId = mediaObjectsResponse?.shieldContentId
        val network = mediaObjectsResponse?.network
        val hostNetwork = mediaObjectsResponse?.hostNetwork
        val adobeSiteName = activity!!.resources.getString(R.string.adobe_site_name)
        val analyticsMajorCategory = (activity as YinzMenuActivity).analyticsMajorString
        anvatoFragment = AnvatoFragmentKot.newInstance(
            context, "anvato22", nielsenAppId, nielsenChannelName, sessionDmaCode, title,
            shieldContentId, network, hostNetwork, latitude, longitude, adobeSiteName, analyticsMajorCategory
        )

        anvatoPlayerContainer.visibility = View.VISIBLE
        val ft: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
        ft.replace(R.id.anvato_player_fragment, anvatoFragment!!)
        ft.commit()
    }

    /**
     * Removes and stops the player, then clears the reference so the next playback result creates
     * a fresh one. With no player, only the container is hidden.
     */
    fun hideAnvatoFragment() {
        anvatoPlayerContainer.visibility = View.GONE
        if (anvatoFragment != null) {
            val ft: FragmentTransaction = activity!!.supportFragmentManager.beginTransaction()
            ft.remove(anvatoFragment!!).commit()
            anvatoFragment?.stopPlayback()

            anvatoFragment = null
        }
    }

    private fun setLocationListener() {
        // checkWifi comes from an earlier playback check on a cellular feed. Once the device is on
        // mobile data, the gate lifts and listenerSet is cleared so updates are registered again
        // below.
        if (checkWifi) {
            if (isConnectedToMobileData()) {
                listenerSet = false
                checkWifi = false
                cellularOverlay.visibility = View.GONE
                anvatoPlayerContainer.visibility = View.VISIBLE
            } else {
                // Without mobile data, the cellular overlay replaces the player and updates stop.
                // No further fix restarts playback until this method runs again.
                activity?.runOnUiThread {
                    cellularOverlay.visibility = View.VISIBLE
                    hideAnvatoFragment()
                    locationManager?.removeUpdates(this)
                }
                return
            }
        }

        if (!listenerSet) {
            if (isLocationGranted()) {
                // Removing first keeps a single registration for this listener. Updates are
                // requested with a 15000 ms minimum interval and a 10 m minimum distance.
                locationManager?.removeUpdates(this)
                locationManager?.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000L, 10f, this)
                listenerSet = true
            }
        }
    }

    /**
     * True only when fine location is granted and the GPS provider is enabled; either one missing
     * gives false.
     */
    private fun isLocationGranted(): Boolean {
        return if (ActivityCompat.checkSelfPermission(context!!, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            false
        } else {
            locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
    }

    /**
     * Every fix reruns the whole DMA chain with the new coordinates. Once a player exists, the
     * chain's result only shows the video area again.
     */
    override fun onLocationChanged(location: Location) {
        longitude = location?.longitude
        latitude = location?.latitude

        populateAnvatoPlayer()

    }

    /**
     * Provider changes are ignored. GPS being turned off is only noticed by isLocationGranted the
     * next time populate's home index load completes.
     */
    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String) {}

    override fun onProviderDisabled(provider: String) {}

    /**
     * Does nothing when detached, since the URLs need resources and the result needs the activity.
     */
    private fun populateAnvatoPlayer() {
        if(activity != null) {
            val dmaIndexUrl =
                (Config.getBaseUrl() + getString(R.string.LOADING_PATH_HOME)
                        + if (HiddenSettingsActivity.isInPreviewMode) "/preview" else "")
            // Gives the sign-on server URL + auth token path + "?application=" + the app id.
            val dmaAuthTokenUrl = StringBuilder().append(context?.resources?.getString(R.string.signon_server_url))
                    .append(context?.resources?.getString(R.string.LOADING_PATH_DMA_AUTH_TOKEN)).append("?application=")
                    .append(Config.APP_ID).toString()
            // Coordinates go into the path, e.g. latitude 40.44 and longitude -79.99 on a tablet
            // give sessionTokenUrl + "40.44,-79.99?formFactor=TABLET".
            val dmaSessionTokenUrl =
                StringBuilder().append(homeData!!.dmaNode.sessionTokenUrl).append(latitude).append(",").append(longitude).append("?formFactor=")
                        .append(if (Config.isTabletApp) "TABLET" else "MOBILE_PHONE").toString()
            val dmaPlaybackUrl = homeData!!.dmaNode.playbackUrl

            // Each step starts only after the previous one emits. The home index reload refreshes
            // homeData before the later steps read its dmaNode, while the URLs above were built
            // from the earlier homeData.
            dmaSubscription = getHomeIndexObservable(dmaIndexUrl)
                .flatMap { getAuthTokenObservable(dmaAuthTokenUrl) }
                .flatMap { authTokenData ->
                    getSessionTokenObservable(
                        dmaSessionTokenUrl,
                        authTokenData
                    )
                }
                .flatMap { sessionTokenData -> getMediaObjectObservable(sessionTokenData) }
                .flatMap { dmaResponses -> getPlaybackObservable(dmaPlaybackUrl, dmaResponses) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<PlaybackUrlData>() {
                    override fun onCompleted() {}
                    // Errors are only logged; the current player and overlays stay as they are.
                    override fun onError(e: Throwable) {
                        DLog.v("DMA:RxNetworkCall", "ERROR")
                    }

                    override fun onNext(playbackUrlResponse: PlaybackUrlData) {
                        Log.v("Anvato", playbackUrlResponse.toString())
                        // A game found again shows the video area that a fix without it hid.
                        videoContainer.visibility = View.VISIBLE
                        if (anvatoFragment == null) {
                            val anvatoMcpPlaybackId = playbackUrlResponse.mcpPlaybackId
                            val nielsenAppId = activity!!.resources.getString(R.string.nielsen_app_id)
                            val nielsenChannelName = activity!!.resources.getString(R.string.app_name)
                            val title = mediaObjectsResponse?.title
                            val shieldContentId = mediaObjectsResponse?.shieldContentId
                            val network = mediaObjectsResponse?.network
                            val hostNetwork = mediaObjectsResponse?.hostNetwork
                            val adobeSiteName = activity!!.resources.getString(R.string.adobe_site_name)
                            val analyticsMajorCategory = (activity as YinzMenuActivity).analyticsMajorString
                            anvatoFragment = AnvatoFragmentKot.newInstance(
                                context,
                                anvatoMcpPlaybackId,
                                nielsenAppId,
                                nielsenChannelName,
                                sessionDmaCode,
                                title,
                                shieldContentId,
                                network,
                                hostNetwork,
                                latitude,
                                longitude,
                                adobeSiteName,
                                analyticsMajorCategory
                            )
                            anvatoPlayerContainer.visibility = View.VISIBLE
                            cellularOverlay.visibility = View.GONE
                            // The transaction is skipped if the activity is gone by the time the
                            // result arrives.
                            activity?.supportFragmentManager?.beginTransaction()?.let { ft ->
                                ft.replace(R.id.anvato_player_fragment, anvatoFragment!!)
                                ft.commit()
                            }

                        }
                    }
                })
        }
    }


    /**
     * Fetches the home index through the cached client with the default query parameters and
     * headers, then parses it as XML. A successful response also stores homeData and posts the
     * overlay texts. A non-success emits null rather than an error, while an exception from
     * execute reaches onError.
     */
    private fun getHomeIndexObservable(dmaIndexUrl: String): Observable<HomeData> {
         return Observable.fromCallable {
                val cachedClient = OkConnectionFactory.getCachedClient()
             val homeIndexUrlWithParameters = ConnectionFactory.addQueryParameters(dmaIndexUrl, ConnectionFactory.DEFAULT_PARAMETERS)

                val request = Request.Builder()
                    .url(homeIndexUrlWithParameters)
                    .headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS))
                    .build()
                Log.v("DMA:RxNetworkCall", request.toString())
                val response = cachedClient.newCall(request).execute()
                if (response.isSuccessful) {
                    val body = response.body()
                    homeData = HomeData(NodeFactory.nodeFromString(body?.string()))
                    setOverlayData()
                    homeData
                } else {
                    null
                }
            }
    }

    /**
     * Posts to the UI thread because callers run on an io thread. A missing message sets that
     * overlay's text to null.
     */
    private fun setOverlayData(){
        activity?.runOnUiThread{
            if(homeData != null){
                val locationMessage = homeData?.dmaNode?.locationOverlay?.message
                locationOverlay.text = locationMessage
                val cellularMessage = homeData?.dmaNode?.cellularOverlay?.message
                cellularOverlay.text = cellularMessage
            }
        }
    }

    /**
     * Reuses the token held by DMAManager while it is valid. Otherwise it fetches one, stores it
     * there and returns the stored copy, so later fixes skip this request until the token is no
     * longer valid.
     */
    private fun getAuthTokenObservable(dmaAuthTokenUrl: String): Observable<AuthTokenData> {
      return Observable.fromCallable {
            if (DMAManager.isAuthTokenValid()) {
                DMAManager.getAuthToken()
            } else {
                val cachedClient = OkConnectionFactory.getCachedClient()
                val dmaAuthTokenUrlWithParameters = ConnectionFactory.addQueryParameters(dmaAuthTokenUrl, ConnectionFactory.DEFAULT_PARAMETERS)

                val request = Request.Builder()
                    .url(dmaAuthTokenUrlWithParameters)
                    .headers(Headers.of(ConnectionFactory.DEFAULT_HEADERS))
                    .build()
                Log.v("DMA:RxNetworkCall", request.toString())
                val response = cachedClient.newCall(request).execute()
                if (response.isSuccessful) {
                    val node = NodeFactory.nodeFromString(response.body()?.string())
                    DMAManager.setAuthToken(AuthTokenData(node))
                    DMAManager.getAuthToken()
                } else {
                    null
                }
            }
        }
    }

    /**
     * Requests a session token with the auth token as bearer and parses the JSON body with Gson.
     * The result carries the auth token forward for later headers, and the DMA code from its JWT
     * is kept in sessionDmaCode.
     */
    private fun getSessionTokenObservable(
        dmaSessionTokenUrl: String,
        authTokenData: AuthTokenData
    ):  Observable<SessionTokenData> {
      return Observable.fromCallable {
            val cachedClient = OkConnectionFactory.getCachedClient()
            val gson = Gson()
            val request = Request.Builder()
                .url(dmaSessionTokenUrl)
                .addHeader("Authorization", "Bearer " + authTokenData.accessToken)
                .addHeader("Accept", "*/*")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept-Language", "en-us")
                .build()
            Log.v("DMA:RxNetworkCall", request.toString())
            val response = cachedClient.newCall(request).execute()
            if (response.isSuccessful) {
                val sessionTokenData = gson.fromJson(
                    response.body()?.charStream(),
                    SessionTokenData::class.java
                )
                sessionTokenData.authToken = authTokenData
                sessionDmaCode = getDecodedDmaCode(sessionTokenData.sessionToken)
                sessionTokenData
            } else {
                null
            }
        }

    }

    /**
     * Reads the dmaCode claim from the token's payload with the JWT library. The result is null
     * when the claim is absent, and a token that cannot be parsed throws.
     */
    fun getDecodedDmaCode(token: String): String? {
        val jwt = JWT(token)
        return jwt.getClaim("dmaCode").asString()
    }

    /**
     * Fetches the media object list from dmaNode.url with both the bearer token and the
     * nfl_session header. Only the first element gets the session data, which
     * getPlaybackObservable later reads for its own headers.
     */
    private fun getMediaObjectObservable(sessionTokenData: SessionTokenData): Observable<Array<DMAResponse>> {
      return Observable.fromCallable {
            val cachedClient = OkConnectionFactory.getCachedClient()
            val gson = Gson()
            val mediaObjectUrl = homeData!!.dmaNode.url
            val request = Request.Builder()
                .url(mediaObjectUrl)
                .addHeader("Authorization", "Bearer " + sessionTokenData.authToken.accessToken)
                .addHeader("Accept", "*/*")
                .addHeader("Content-Type", "application/json")
                .addHeader("Accept-Language", "en-us")
                .addHeader("nfl_session", sessionTokenData.sessionToken)
                .build()
            Log.v("DMA:RxNetworkCall", request.toString())
            val response = cachedClient.newCall(request).execute()
            if (response.isSuccessful) {
                val dmaResponses = gson.fromJson(
                    response.body()?.charStream(),
                    Array<DMAResponse>::class.java
                )
                if (dmaResponses.isNotEmpty()) {
                    dmaResponses[0].setSessionTokenData(sessionTokenData)
                }
                dmaResponses
            } else {
                null
            }
        }
    }

    private fun getPlaybackObservable(
        dmaPlaybackUrl: String,
        dmaResponses: Array<DMAResponse>
    ):  Observable<PlaybackUrlData>{

       return Observable.fromCallable {
            val cachedClient = OkConnectionFactory.getCachedClient()
            val gson = Gson()

            // Keeps the media object whose currentGameId matches the home index game. The loop
            // does not stop early, so when several match, the last one wins.
            var mediaObject: DMAResponse? = null
            for (response in dmaResponses) {
                if (response.currentGameId == homeData?.dmaNode?.currentGameId) {
                    mediaObject = response
                }
            }
            mediaObjectsResponse = mediaObject
            // No match hides the video area and emits null, so no player is built.
            if (mediaObject == null) {
                DLog.v("Anvato", "Game ID not found in media objects")
                activity?.runOnUiThread { videoContainer.visibility = View.GONE }
                null
            } else {
                //If Cellular Feed check for wifi
                if (mediaObjectsResponse?.gameCategory == homeData?.dmaNode?.cellularGameCategory && mediaObjectsResponse!!.networkChannels[0] == homeData?.dmaNode?.cellularNetworkChannel) {
                    checkWifi = true
                    if (!isConnectedToMobileData()) {
                        activity?.runOnUiThread {
                            cellularOverlay.visibility = View.VISIBLE
                            hideAnvatoFragment()
                        }
                        return@fromCallable null
                    }
                } else {
                    checkWifi = false
                }

                // For example, a phone on Wi-Fi sends anvack=ANVACK_KEY_MOBILE, its Android ID as
                // deviceInfo, formFactor=MOBILE_PHONE and networkType=wifi. These are appended to
                // dmaPlaybackUrl followed by the shieldContentId.
                val queryParams = HashMap<String,String>()
                queryParams["anvack"] = (if (Config.isTabletApp) AnvatoFragmentKot.ANVACK_KEY_TABLET else AnvatoFragmentKot.ANVACK_KEY_MOBILE)
                val androidId =  Settings.Secure.getString(context?.getContentResolver(), Settings.Secure.ANDROID_ID)
                    queryParams["deviceInfo"] = androidId
                    queryParams["formFactor"] = (if (Config.isTabletApp) "TABLET" else "MOBILE_PHONE")
                    queryParams["networkType"] = if (isConnectedToMobileData()) "cellular" else "wifi"
                val playbackUrlWithParameters =
                    ConnectionFactory.addQueryParameters( (dmaPlaybackUrl + mediaObject.shieldContentId),queryParams)

                // Index 0 exists because a match was found, and it is the element that carries the
                // session data.
                val request = Request.Builder()
                    .url(playbackUrlWithParameters      )
                    .addHeader("Authorization",
                        "Bearer " + dmaResponses[0].sessionTokenData.authToken.accessToken)
                    .addHeader("Accept", "*/*")
                    .addHeader("Content-Type", "application/json")
                    .addHeader("Accept-Language", "en-us")
                    .addHeader("nfl_session", dmaResponses[0].sessionTokenData.sessionToken)
                    .build()
                Log.v("DMA:RxNetworkCall", request.toString())
                val response = cachedClient.newCall(request).execute()
                if (response.isSuccessful) {
                    gson.fromJson(response.body()?.charStream(), PlaybackUrlData::class.java)
                } else {
                    null
                }
            }
        }

    }



    /**
     * True only when there is an active network and its type is mobile. No network counts as not
     * mobile, so a cellular feed is blocked.
     */
    internal fun isConnectedToMobileData(): Boolean {
        val connectivityManager =
            context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_MOBILE
    }


    override fun onDestroyView() {
        // Location updates and running requests stop with the view, so later fixes and results
        // cannot reach views that are gone. The next view registers the updates again.
        locationManager?.removeUpdates(this)
        listenerSet = false
        homeIndexSubscription?.unsubscribe()
        dmaSubscription?.unsubscribe()
        super.onDestroyView()
    }
}
