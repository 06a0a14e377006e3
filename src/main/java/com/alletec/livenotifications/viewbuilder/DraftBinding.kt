/*
 * Builds the notification RemoteViews for the three draft-style live activity types.
 * buildExpandedView inflates the draft layout, fills text from the activity's content state,
 * fetches the team logo synchronously through Glide, sets the sponsor image, adds one tinted
 * marker per round and draws primary-colored slash backgrounds. buildCollapsedView starts from
 * that result, then hides the lower text and the sponsor and redraws the backgrounds narrower. The
 * private extension helpers all write into the RemoteViews they are called on, using cont for
 * package name, resources and theme.
 */
package com.alletec.livenotifications.viewbuilder

import android.content.Context
import android.util.Size
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import com.alletec.livenotifications.LiveActivitiesManager
import com.alletec.livenotifications.LiveActivity
import com.alletec.livenotifications.R
import com.alletec.livenotifications.viewbuilder.BindingUtil.makeColoredImage
import com.alletec.livenotifications.viewbuilder.BindingUtil.setBitmapUrl
import com.alletec.livenotifications.viewbuilder.BindingUtil.setClickLink
import com.alletec.livenotifications.viewbuilder.BindingUtil.setImageUri
import com.belravel.common.android.ui.UiUtils

internal class DraftBinding(val cont: Context, val helper: LiveActivitiesManager.LiveActivitiesHelper) : NotificationViewBuilder {
    /**
     * Matching is an exact, case-sensitive comparison against the companion constants.
     */
    override fun isSupported(act: LiveActivity) = act.liveActivityType in listOf(
        NFLStyleDraft,
        NBAStyleDraft,
        NHLStyleDraft
    )

    override fun buildExpandedView(act: LiveActivity): RemoteViews = RemoteViews(
        cont.packageName,
        R.layout.live_activities_notification_draft
    ).apply {
        // A null content state sets null text here, leaving these views empty but still visible.
        setTextViewText(R.id.UpperText, act.contentState?.middleText)
        setTextViewText(R.id.MiddleText, act.contentState?.lowerText)
        setTextViewText(R.id.LowerText, act.contentState?.subNoteText)
        setTextViewText(R.id.RoundsComplete, act.contentState?.roundsComplete?.toString())
        // With selectionsMade 12 this shows "(12)"; with no content state the text is null.
        setTextViewText(R.id.SelectionsMade, act.contentState?.run { "($selectionsMade)" })

        // Blocks until Glide returns; a blank URL hides the logo, while a failed load only logs
        // and leaves the view as laid out.
        setBitmapUrl(cont, R.id.TeamLogo, act.teamLogoURL)
        tintRounds(act, cont)
        // Divisor 4 here versus 3 when collapsed: with a 200 px base, rounds_background is 50 px
        // wide here and 66 px there.
        slashBackgrounds(act, 4)

        setImageUri(cont, R.id.sponsor, act.sponsorImageURL, act.sponsorImageDarkModeURL)

        // The sponsor is only shown when both the light and dark mode images are present
        val hideSponsor = act.sponsorImageURL.isNullOrBlank() || act.sponsorImageDarkModeURL.isNullOrBlank()
        // Runs after setImageUri, so it overrides any visibility that call set; a day URL with a
        // blank night URL still ends up GONE.
        setViewVisibility(R.id.sponsor, if (hideSponsor) View.GONE else View.VISIBLE)
        // Attaches this app's launch intent, carrying the deeplink as its data, only when the
        // deeplink is non-empty; otherwise no click action is set.
        setClickLink(
            cont,
            R.id.live_activities_notification_small,
            act.contentState?.deeplink
        )
    }

    override fun buildCollapsedView(act: LiveActivity): RemoteViews {
        // Round markers, texts and click link are already in place here; the calls below only hide
        // views or overwrite bitmaps.
        val views = buildExpandedView(act)
        views.setViewVisibility(R.id.LowerText, View.GONE)
        views.slashBackgrounds(act, 3)
        views.setViewVisibility(R.id.sponsor, View.GONE)

        return views
    }

    private fun RemoteViews.slashBackgrounds(act: LiveActivity, aspectDivisor: Int) {
        val size = UiUtils.dpToPixels(50)
        // One color lookup shared by both slash bitmaps and the left text background.
        val primaryColor = cont.resources.getColor(R.color.live_activities_color_primary)
        setBitmap(
            this@DraftBinding,
            primaryColor,
            R.id.rounds_background,
            R.drawable.live_activities_left_slash,
            Size(size / aspectDivisor, size)
        )

        setBitmap(
            this@DraftBinding,
            primaryColor,
            R.id.logo_background,
            R.drawable.live_activities_slash_square,
            Size(size, size)
        )

        setInt(R.id.left_text_background, "setBackgroundColor", primaryColor)
    }

    /**
     * Tints drawableId with primaryColor at the given pixel size and uses it as viewId's bitmap;
     * binding supplies the Context.
     */
    private fun RemoteViews.setBitmap(
        binding: DraftBinding,
        @ColorInt primaryColor: Int,
        viewId: Int,
        @DrawableRes drawableId: Int,
        size: Size
    ) {
        setImageViewBitmap(
            viewId,
            binding.cont.makeColoredImage(drawableId, primaryColor, size)
        )
    }

    private fun RemoteViews.tintRounds(act: LiveActivity, cont: Context) {
        // A missing content state gives 0 total rounds, so no markers are added.
        val totalRounds: Int = act.contentState?.totalRounds ?: 0
        val roundsComplete: Int = act.contentState?.roundsComplete ?: 0
        val backgroundColor: Int = cont.resources.getColor(R.color.live_activities_background)
        val lightColor: Int = cont.resources.getColor(R.color.live_activities_text_light)
        val size = Size(UiUtils.dpToPixels(14), UiUtils.dpToPixels(7))

        // addView appends, so markers follow round order after any children rounds_parent already
        // has.
        for (roundIndex in 0 until totalRounds) {
            RemoteViews(cont.packageName, R.layout.live_activities_notification_draft_round).apply {
                setItem(roundsComplete, backgroundColor, lightColor, cont, size, R.id.added_round, roundIndex)
            }.also {
                addView(R.id.rounds_parent, it)
            }
        }
    }

    private fun RemoteViews.setItem(
        roundsComplete: Int,
        backgroundColor: Int,
        lightColor: Int,
        context: Context,
        size: Size,
        viewId: Int,
        roundIndex: Int
    ) {
        // Rounds before roundsComplete get the background color, the rest the light color: with 5
        // rounds and 2 complete, indices 0 and 1 are background, 2 to 4 light.
        val color = if (roundIndex >= roundsComplete) {
            lightColor
        } else {
            backgroundColor
        }
        setImageViewBitmap(
            viewId,
            context.makeColoredImage(R.drawable.live_activities_round, color, size)
        )
    }

    /**
     * These are the only liveActivityType values isSupported accepts.
     */
    companion object {
        const val NFLStyleDraft = "NFLStyleDraft"
        const val NBAStyleDraft = "NBAStyleDraft"
        const val NHLStyleDraft = "NHLStyleDraft"
    }
}
