/*
 * A WebView that loads an event page and decides where each navigation goes. loadEvent builds the
 * page URL from the country code, the brand name in the purchase config, the locale-derived
 * language and optional query values. The WebViewClient keeps URLs on in-app domains inside this
 * view. It posts checkout URLs to the hosting activity's modal and opens all other URLs in a
 * Custom Tab, finishing the activity. The view is hidden while each page loads, and history is
 * cleared after any page that is not an offer card.
 */
package com.dranotix.purchase

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.browser.customtabs.CustomTabsIntent
import java.util.Locale

class PurchaseWebView : WebView {

    private var edpUrl: String? = null
    /**
     * Null or empty reads as "US"; any other value, such as "CA" or "MX", makes getUrl pick the CA
     * template.
     */
    var countryCode: String? = null
        get() {
            if (field.isNullOrEmpty()) {
                return "US"
            }
            return field
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    /**
     * Called by every constructor, so all four build paths get the same settings and client.
     */
    private fun init() {
        val webSettings = settings
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.allowUniversalAccessFromFileURLs = false
        // Cached resources are used even when stale, and the network is used only when nothing is
        // cached.
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                // Below API N this variant routes URLs the same way as the request variant. On N
                // and above it returns true without routing, leaving that to the request variant.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    if (isCheckoutUrl(url)) {
                        startCheckout(url)
                    } else {
                        if (isHostWithin(Uri.parse(url), *IN_APP_DOMAINS)) {
                            return false
                        } else {
                            openInChromeWebview(Uri.parse(url))
                            (context as Activity).finish()
                        }
                    }
                }
                return true
            }

            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(
                webView: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Checkout URLs return true so the WebView does not load them itself; the modal
                // opens them instead.
                if (isCheckoutUrl(request.url.toString())) {
                    startCheckout(request.url.toString())
                } else if (isHostWithin(request.url, *IN_APP_DOMAINS)) {
                    return false
                } else {
                    // The context must be an Activity, or this cast throws.
                    openInChromeWebview(request.url)
                    (context as Activity).finish()
                    return true
                }
                return true
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The view stays hidden from the start of each page until onPageFinished shows it
                // again.
                visibility = INVISIBLE
            }

            override fun onPageFinished(view: WebView, url: String) {
                clearHistoryIfEventListPage(url)
                super.onPageFinished(view, url)
                visibility = VISIBLE
            }

            private fun clearHistoryIfEventListPage(url: String) {
                // clearHistory keeps only the current page, so Back cannot return to any page
                // loaded before a page whose URL lacks OFFER_CARD.
                if (!url.contains(OFFER_CARD)) {
                    clearHistory()
                }
            }
        }
    }

    /**
     * For example, countryCode "US", language "fr-ca" and event "E1" give the US template with its
     * two %s filled by E1 and the brand name, followed by "&lang=fr-ca".
     */
    fun getUrl(eventID: String): String {
        val purchase = TicketmasterPurchase.getInstance()
        val brandName = purchase.config.brandName
        val url =
            (if ("US" == countryCode) CCP_HOST_US else CCP_HOST_CA) + LANG_TAG + currentLanguage
        return java.lang.String.format(Locale.US, url, eventID, brandName)
    }

    /**
     * Null or blank cameFrom adds nothing; "home" appends "&camefrom=home" without URL encoding.
     */
    fun loadEvent(eventID: String, cameFrom: String?) {
        edpUrl = getUrl(eventID)
        if (!cameFrom.isNullOrBlank()) {
            edpUrl += "&camefrom=" + cameFrom
        }
        loadUrl(edpUrl!!)
    }

    /**
     * Same as the two-argument form, then appends "&did=" and the id when the id is not blank.
     */
    fun loadEvent(eventID: String, cameFrom: String?, discreteId: String?) {
        edpUrl = getUrl(eventID)
        if (!cameFrom.isNullOrBlank()) {
            edpUrl += "&camefrom=" + cameFrom
        }

        if (!discreteId.isNullOrBlank()) {
            edpUrl += "&did=" + discreteId
        }

        loadUrl(edpUrl!!)
    }

    val currentLanguage: String
        get() {
            // Locale.toString() separates language and country with '_'
            val language = Locale.getDefault().toString().replace('_', '-').lowercase(Locale.getDefault())
            // For example, locale fr_FR gives "fr-fr", which is not listed, so it maps to "fr-ca";
            // en_GB gives "en-gb" and falls through to "en-us".
            return when {
                language == "en-us" || language == "fr-ca" || language == "en-ca" || language == "es-us" -> {
                    language
                }
                language.contains("fr") -> {
                    "fr-ca"
                }
                language.contains("es") -> {
                    "es-us"
                }
                else -> {
                    "en-us" //default language
                }
            }
        }

    /**
     * True only when the host is a checkout domain and the URL text anywhere, query included,
     * contains one of the two checkout paths.
     */
    private fun isCheckoutUrl(url: String?): Boolean {
        if (url != null) {
            val uri = Uri.parse(url)
            return if (!isHostWithin(uri, *CHECKOUT_DOMAINS)) {
                false
            } else url.contains("checkout/order")
                    || url.contains("checkout/reserve")
        }
        return false
    }

    /**
     * Only http and https count. The dot before the domain lets sub.domain.com match domain.com
     * while otherdomain.com does not.
     */
    private fun isHostWithin(uri: Uri, vararg domains: String): Boolean {
        val scheme = uri.scheme?.lowercase(Locale.US)
        if (scheme != "https" && scheme != "http") return false
        val host = uri.host?.lowercase(Locale.US) ?: return false
        return domains.any { host == it || host.endsWith(".$it") }
    }

    private fun openInChromeWebview(url: Uri) {
        CustomTabsIntent.Builder().build().launchUrl(context, url)
    }

    /**
     * The context must be a PurchaseActivity, or this cast throws.
     */
    private fun openModalWebView(url: String) {
        (context as PurchaseActivity).onCheckoutUrlReceived(url)
    }

    fun startCheckout(checkoutUrl: String) {
        // Posting defers the handoff until the current WebView callback has returned.
        post(Runnable { openModalWebView(checkoutUrl) })
    }

    companion object {
        const val CCP_HOST_CA =
            "https://www1.ticketmaster.ca/event/%s?f_display_landing_popup=false&f_appview=true&f_appview_version=1&f_monetate_tag=false&brand=%s"
        const val CCP_HOST_US =
            "https://www1.dranotix.com/event/%s?f_display_landing_popup=false&f_appview=true&f_appview_version=1&f_monetate_tag=false&brand=%s"
        const val LANG_TAG = "&lang="
        const val OFFER_CARD = "offer-card"
        /**
         * This list has one more entry than CHECKOUT_DOMAINS, the host of CCP_HOST_CA. Checkout
         * paths on that host therefore load inside this view instead of the modal.
         */
        private val IN_APP_DOMAINS = arrayOf("dranotix.com", "ticketmaster.ca", "livenation.com")
        private val CHECKOUT_DOMAINS = arrayOf("dranotix.com", "livenation.com")
    }
}
