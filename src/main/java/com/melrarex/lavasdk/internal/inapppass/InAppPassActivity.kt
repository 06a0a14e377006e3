/*
 * Shows an in-app pass inside a portrait WebView. onCreate reads deep-link data and a token from
 * the launching intent, then asks InAppPassManager to load the pass with this activity as
 * listener. onInAppPassFetched renders the returned HTML, or a fallback message, and installs a
 * WebViewClient that sends http and https links to a Custom Tab. Page script calls back through a
 * JavaScript interface that is attached in onResume and removed in onPause, and it can open links,
 * close, reload, switch to an info view and change screen brightness. Brightness is saved on
 * create, raised to maximum on request when write-settings permission is held, and restored on
 * pause or on request.
 */
package com.melrarex.lavasdk.internal.inapppass

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.ContextThemeWrapper
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity

import com.melrarex.lavasdk.R
import com.melrarex.lavasdk.internal.InAppPassListener
import com.melrarex.lavasdk.internal.Wrapper
import com.melrarex.lavasdk.internal.core.ErrorMode
import com.melrarex.lavasdk.internal.core.ExecutionContext

class InAppPassActivity : FragmentActivity(), InAppPassListener {
    /**
     * Name under which passJsHandler is exposed to page script; onResume adds and onPause removes
     * the handler with this same string.
     */
    private val lavaJsInterface = "LavaJSInterface"
    private var passJsHandler: InAppPassJsHandler? = null
    internal var webView: WebView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Read from the DATA_KEY intent extra in onCreate and stays null when that extra is absent.
     */
    internal var deepLinkData: String? = null
    /**
     * True while the page shows its info view; it sends the back button into page script and stops
     * onInAppPassFetched from replacing the page.
     */
    internal var isInfoPage: Boolean = false
    private var customAuthToken: String? = null
    companion object {
        /**
         * System brightness runs from 0 to 255, so MAX_BRIGHTNESS is full brightness and
         * DEFAULT_BRIGHTNESS is the fallback when the level cannot be read.
         */
        private const val DEFAULT_BRIGHTNESS = 127
        private const val MAX_BRIGHTNESS = 255
    }

    /**
     * Brightness level captured in onCreate so that decreaseBrightness can put it back.
     */
    private var mBrightness = DEFAULT_BRIGHTNESS
    /**
     * Kept so that onPause can dismiss the permission dialog.
     */
    private var mAlert: AlertDialog? = null
    /**
     * Holds the saved SCREEN_BRIGHTNESS_MODE value. It stays 0, the manual mode constant, if
     * reading the mode fails.
     */
    private var mIsAdaptiveBrightnessEnabled = 0

    /**
     * Client in use until a pass has been fetched; onInAppPassFetched replaces it.
     */
    private val webViewClient = object : WebViewClient() {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // http and https links go to a Custom Tab, and any other scheme is loaded inside this
            // WebView.
            if (url != null && openOutsideWebView(Uri.parse(url))) {
                return true
            }
            view?.loadUrl(url ?: "")
            return true
        }

        override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
        ) {
            // Only a failed host lookup offers the retry dialog; this client ignores all other
            // load errors.
            if (error?.errorCode == ERROR_HOST_LOOKUP) {
                Wrapper.exec({
                    runOnUiThread { showRetryAlert() }
                })
            }
        }
    }

    /**
     * Restores the mode and level captured by fetchDeviceBrightnessValue, undoing
     * increaseBrightness. The writes need write-settings permission, so callers check
     * hasSettingPermission first.
     */
    internal fun decreaseBrightness() {
        Wrapper.execWithCatch({
            Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    mIsAdaptiveBrightnessEnabled
            )

            Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    mBrightness
            )
        })
    }

    /**
     * Runs once in onCreate, before any brightness change, so the saved values are the user's own.
     * The mode read has no default and throws when the setting is missing, but the level has
     * already been stored by then.
     */
    private fun fetchDeviceBrightnessValue() {
        Wrapper.execWithCatch({
            mBrightness = Settings.System.getInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    DEFAULT_BRIGHTNESS
            )
            mIsAdaptiveBrightnessEnabled = Settings.System.getInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE
            )
        }, ErrorMode.CATCH_EXCEPTIONS)
    }

    /**
     * Settings.System.canWrite reports whether the app holds the write-settings permission that
     * every brightness write here needs.
     */
    internal fun hasSettingPermission(): Boolean {
        return Wrapper.retVal ({
            Settings.System.canWrite(applicationContext)
        }, ErrorMode.CATCH_EXCEPTIONS, null, true)!!
    }

    /**
     * The saved mode is checked, not the current one. If it was automatic, manual mode is set
     * first so that the fixed level of 255 takes effect.
     */
    internal fun increaseBrightness() {
        Wrapper.execWithCatch({
            if (mIsAdaptiveBrightnessEnabled == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(
                        contentResolver,
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                )
            }

            Settings.System.putInt(
                    contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS,
                    MAX_BRIGHTNESS
            )
        })
    }

    /**
     * Called from page script. A null or empty url is logged and ignored, and any other url opens
     * in a Custom Tab rather than in the WebView.
     */
    internal fun loadUrl(url: String?, context: ExecutionContext) {
        if (TextUtils.isEmpty(url)) {
            context.e("url is null")
            return
        }

        CustomTabsIntent.Builder().build().launchUrl(this@InAppPassActivity, Uri.parse(url))
    }

    /**
     * Passes this activity as the InAppPassListener, whose onInAppPassFetched renders the result.
     */
    private fun reloadPage() {
        InAppPassManager.getInstance().loadPass(this)
    }

    /**
     * Returns true, meaning the WebView must not load the link, whenever the scheme is http or
     * https in any letter case, for example HTTPS, even if launching the Custom Tab fails. Returns
     * false for a missing scheme or any other scheme, such as mailto.
     */
    private fun openOutsideWebView(uri: Uri): Boolean {
        val scheme = uri.scheme ?: return false
        if (!scheme.equals("http", ignoreCase = true) && !scheme.equals("https", ignoreCase = true)) {
            return false
        }
        Wrapper.execWithCatch({
            CustomTabsIntent.Builder().build().launchUrl(this@InAppPassActivity, uri)
        })
        return true
    }

    /**
     * Opens the system screen where the user can let this package modify system settings; the
     * package: URI selects this app's entry.
     */
    private fun requestSettingPermission() {
        Wrapper.execWithCatch({
            val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
            intent.data = Uri.parse("package:" + packageName)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        })
    }

    /**
     * Shown when page script asks for maximum brightness without permission. Touching outside
     * cannot dismiss it, and the Settings button leads to requestSettingPermission.
     */
    internal fun showOpenSettingDialog() {
        Wrapper.execWithCatch({
            val contextThemeWrapper = ContextThemeWrapper(this, android.R.style.Theme_Material_Light_Dialog_Alert)

            val builder = AlertDialog.Builder(contextThemeWrapper)
            builder.setMessage(
                    "In order to better scan the QR code, the app would like to set the brightness to a higher value. Please click on the settings button to provide the permission."
            )
                    .setCancelable(
                            false
                    ).setPositiveButton(
                            "Settings"
                    ) { _, _ ->
                        requestSettingPermission()
                    }.setNegativeButton(
                            "Cancel"
                    ) { dialog, _ ->
                        dialog.cancel()
                    }
            mAlert = builder.create()
            mAlert?.show()
        })
    }

    /**
     * Offered after a host-lookup failure. Retry fetches the pass again through reloadPage, and
     * touching outside cannot cancel the dialog.
     */
    internal fun showRetryAlert() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(
                androidx.appcompat.view.ContextThemeWrapper(
                        this,
                        R.style.alertDialog
                )
        ).setTitle("Connection Error")
                .setMessage("Cannot establish network connection")
                .setPositiveButton(R.string.retry) { _, _ ->
                    reloadPage()
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.cancel()
                }
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * On the info page, a back press is passed to the page's goBackButtonClicked script instead of
     * closing the activity.
     */
    override fun onBackPressed() {
        Wrapper.execWithCatch({
            if (isInfoPage) {
                webView?.loadUrl("javascript:goBackButtonClicked()")
            } else {
                super.onBackPressed()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Wrapper.exec({
            setContentView(R.layout.activity_in_app_pass)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            intent?.let { mIntent ->
                if (mIntent.hasExtra("DATA_KEY"))
                    deepLinkData = mIntent.getStringExtra("DATA_KEY")
            }
            // it is the ExecutionContext that Wrapper.exec hands to the block, and both extras are
            // added to it.
            it.addValue("deepLinkData", deepLinkData)
            intent?.let { mIntent ->
                if (mIntent.hasExtra("TOKEN_KEY"))
                    customAuthToken = mIntent.getStringExtra("TOKEN_KEY")
            }
            it.addValue("customAuthToken", customAuthToken)
            webView = findViewById(R.id.webView)
            progressBar = findViewById(R.id.progressBar)
            // Captures the user's brightness before any page callback can raise it.
            fetchDeviceBrightnessValue()
            // JavascriptInterface methods run on a WebView background thread, so UI work such as
            // showing the settings dialog is posted with runOnUiThread.
            passJsHandler = object : InAppPassJsHandler() {
                @JavascriptInterface
                override fun onInAppPassLoadUrl(urlString: String) {
                    Wrapper.execWithCatch({
                        super.onInAppPassLoadUrl(urlString)
                        loadUrl(urlString, it)
                    })
                }
                @JavascriptInterface
                override fun onInAppGoBackButtonClick() {
                    Wrapper.exec({
                        super.onInAppGoBackButtonClick()
                        // The flag is cleared before reloading; while it is true,
                        // onInAppPassFetched skips rendering the refreshed pass.
                        isInfoPage = false
                        reloadPage()
                    })
                }
                @JavascriptInterface
                override fun onInAppInfoButtonClick() {
                    Wrapper.exec({
                        super.onInAppInfoButtonClick()
                        isInfoPage = true
                    })
                }
                @JavascriptInterface
                override fun onInAppPassCloseButtonClick() {
                    Wrapper.exec({
                        super.onInAppPassCloseButtonClick()
                        finish()
                    })
                }
                @JavascriptInterface
                override fun onInAppPassReload() {
                    Wrapper.exec({
                        super.onInAppPassReload()
                        reloadPage()
                    })
                }

                @JavascriptInterface
                override fun onShowMaxBrightness() {
                    super.onShowMaxBrightness()
                    Wrapper.exec({
                        // Remembered so that onResume can raise brightness again, for example
                        // after the user returns from the settings screen with permission granted.
                        isShowMaxBrightnessCallTriggered = true
                        if (hasSettingPermission()) {
                            increaseBrightness()
                        } else {
                            runOnUiThread { showOpenSettingDialog() }
                        }
                    })
                }

                @JavascriptInterface
                override fun onShowOriginalBrightness() {
                    super.onShowOriginalBrightness()
                    Wrapper.exec({
                        // Cleared so that onResume no longer reapplies maximum brightness.
                        isShowMaxBrightnessCallTriggered = false
                        if (hasSettingPermission()) decreaseBrightness()
                    })
                }
            }
            webView?.settings?.apply {
                javaScriptEnabled = true
                loadWithOverviewMode = true
                useWideViewPort = true
                displayZoomControls = false
                // Uses cached resources even when they are expired and goes to the network only
                // when nothing is cached.
                cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
                loadsImagesAutomatically = true
                builtInZoomControls = false
            }
            webView?.webChromeClient = WebChromeClient()
            // Installs the pre-fetch client, and reloadPage then starts the first fetch.
            webView?.webViewClient = webViewClient
            reloadPage()
        })
    }

    /**
     * JavaScript is switched off and the WebView reference dropped before the superclass destroys
     * the activity.
     */
    override fun onDestroy() {
        Wrapper.execWithCatch({
            if (webView != null) {
                webView?.settings?.javaScriptEnabled = false
                webView = null
            }
        })
        super.onDestroy()
    }

    /**
     * Only a success with non-empty HTML counts as a pass; anything else shows the fallback
     * message. While isInfoPage is true, a fetched pass is dropped so that the info view stays.
     */
    override fun onInAppPassFetched(success: Boolean, message: String, html: String?, logCtx: ExecutionContext) {
        if (success && html != null && html.isNotEmpty()) {
            if (!isInfoPage) {
                runOnUiThread {
                    progressBar?.visibility = View.GONE
                    webView?.let { mWebView ->
                        mWebView.webViewClient = object : WebViewClient() {
                            @Deprecated("Deprecated in Java")
                            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                                return url != null && openOutsideWebView(Uri.parse(url))
                            }

                            // Request-based overload: a null request or url returns false and lets
                            // the WebView proceed.
                            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                                val uri = request?.url ?: return false
                                return openOutsideWebView(uri)
                            }

                            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                                logCtx.e("Page load failed error: ${error.description}")
                                logCtx.d("request ${request.method} URL: ${request.url}\n")
                            }

                            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest, response: WebResourceResponse) {
                                logCtx.e("HTTP page load failed statusCode: ${response.statusCode}")
                                logCtx.d("request ${request.method} URL: ${request.url}\n")
                            }
                        }
                        mWebView.loadDataWithBaseURL(
                                "",
                                html,
                                "text/html", "UTF-8", ""
                        )
                    }
                }
            } else {
                logCtx.d("isInfoPage=false, not loading the pass")
            }
        } else {
            // The fallback page and hiding the progress bar run on the UI thread, while the
            // failure message is logged from the calling thread.
            runOnUiThread {
                webView?.loadDataWithBaseURL("",
                        "<p style=\"text-align:center; font-size: 2.4rem;\">Oops! We couldn't retrieve your in-app pass right now.<br /> Please try login again.</p>",
                        "text/html",
                        "UTF-8",
                        ""
                )
                progressBar?.visibility = View.GONE
            }
            logCtx.e("Page load failed error: " + message)
        }
    }

    /**
     * Set and cleared from the JavaScript handler; onResume reads it to decide whether to raise
     * brightness again.
     */
    internal var isShowMaxBrightnessCallTriggered = false
    /**
     * Whenever the activity leaves the foreground, brightness returns to the user's level and the
     * JS interface is removed, so page script cannot reach the handler while paused.
     */
    override fun onPause() {
        super.onPause()
        Wrapper.execWithCatch({
            mAlert?.dismiss()
            if (hasSettingPermission()) decreaseBrightness()
            webView?.removeJavascriptInterface(lavaJsInterface)
        })
    }

    /**
     * Re-attaches the handler under lavaJsInterface and reapplies maximum brightness if the page
     * had asked for it and permission is now held.
     */
    override fun onResume() {
        super.onResume()
        Wrapper.execWithCatch({
            passJsHandler?.let {
                webView?.addJavascriptInterface(
                        it,
                        lavaJsInterface
                )
            }
            if (hasSettingPermission()) {
                if (isShowMaxBrightnessCallTriggered) {
                    increaseBrightness()
                }
            }
        })
    }
}
