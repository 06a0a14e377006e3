// Stand-in for the Anvato player fragment (Anvato SDK, not served by any registry): shows what it was given.
package com.belravel.integrations.anvato

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

class AnvatoFragmentKot : Fragment() {

    companion object {
        const val ANVACK_KEY_TABLET = "anvack-tablet"
        const val ANVACK_KEY_MOBILE = "anvack-mobile"

        fun newInstance(context: Context?, mcpPlaybackId: String, nielsenAppId: String, nielsenChannelName: String,
                        dmaCode: String?, title: String?, shieldContentId: String?, network: String?,
                        hostNetwork: String?, latitude: Double?, longitude: Double?, adobeSiteName: String,
                        analyticsMajorCategory: String?): AnvatoFragmentKot {
            val args = Bundle()
            args.putString("text", "mcp $mcpPlaybackId | $title | dma $dmaCode | $shieldContentId | $network/$hostNetwork" +
                    " | $latitude,$longitude | $nielsenAppId $nielsenChannelName $adobeSiteName $analyticsMajorCategory")
            return AnvatoFragmentKot().apply { arguments = args }
        }
    }

    var playing = false
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        playing = true
        return TextView(inflater.context).apply { text = arguments?.getString("text") }
    }

    fun stopPlayback() {
        playing = false
    }
}
