package com.belravel.nba.mobile.home.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.belravel.nba.mobile.home.cards.CardStyle
import com.belravel.nba.mobile.home.cards.ShadowCard

/**
 * A home card row. cardView holds the analytics names of the card it shows; the style's colours go to the
 * update*Color hooks of the subclass.
 */
abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val context: Context = itemView.context
    val inflater: LayoutInflater = LayoutInflater.from(context)
    val cardView = CardAnalytics()

    open fun bind(card: ShadowCard) {}

    fun overrideAnalyticsTypeMinor(typeMinor: String) {
        cardView.typeMinor = typeMinor
    }

    fun setCardOnClickAction(listener: View.OnClickListener) {
        itemView.setOnClickListener(listener)
    }

    open fun updateCardPrimaryTextColor(color: Int) {}

    open fun updateCardSecondaryTextColor(color: Int) {}

    open fun updateCardTertiaryTextColor(color: Int) {}

    open fun updateCardPrimaryTintColor(color: Int) {}

    fun updateStyling(style: CardStyle) {
        style.primaryTextColor?.let { updateCardPrimaryTextColor(it) }
        style.secondaryTextColor?.let { updateCardSecondaryTextColor(it) }
        style.tertiaryTextColor?.let { updateCardTertiaryTextColor(it) }
        style.primaryTintColor?.let { updateCardPrimaryTintColor(it) }
        style.backgroundColor?.let { itemView.setBackgroundColor(it) }
    }

    /** Called by the adapter when the row leaves the window. */
    open fun onDetachedFromWindow() {}

    class CardAnalytics {
        var major: String = ""
        var minor: String? = null
        var typeMinor: String? = null
        var isInlineVideo = false
        val redesignAnalyticsReporter = RedesignAnalyticsReporter
    }

    object RedesignAnalyticsReporter {
        /** For example "video_hero_2_v100": content type, analytics id, carousel position, media id. */
        fun buildAnalyticsTypeMinor(contentType: String?, analyticsId: String?, carouselPosition: Int, mediaId: String?): String =
                listOf(contentType, analyticsId, carouselPosition.toString(), mediaId).filterNot { it.isNullOrEmpty() }.joinToString("_")
    }
}
