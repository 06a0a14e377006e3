/*
 * Builds the notification RemoteViews for five scoreboard-style live activity types, filling team
 * art, titles, scores, timeout pips and a bottom panel that depends on the game state.
 * buildExpandedView inflates the base layout and then runs bindLeftAndRightTeams, setTitles,
 * setScores and createBottomView in that order, each writing into the same RemoteViews.
 * buildCollapsedView reuses that result and hides the bottom frame and the sponsor. Every step
 * reads the game state (PRE, LIVE or POST) from contentState and maps home and away onto left and
 * right through homeTeamOnLeft.
 */
package com.alletec.livenotifications.viewbuilder

import android.content.Context
import android.util.Size
import android.view.View
import android.widget.RemoteViews
import com.alletec.livenotifications.GameState
import com.alletec.livenotifications.LiveActivitiesManager
import com.alletec.livenotifications.LiveActivity
import com.alletec.livenotifications.R
import com.alletec.livenotifications.viewbuilder.BindingUtil.toHH_MMString
import com.belravel.common.android.ui.UiUtils
import java.text.DateFormat

/**
 * The Context supplies the package name, colors and strings. The helper supplies a team's primary
 * color by tricode when the activity carries no color int for that team.
 */
class ScoreBinding(
    val cont: Context,
    val helper: LiveActivitiesManager.LiveActivitiesHelper
) : NotificationViewBuilder {

    /**
     * These strings are matched against liveActivityType. isSupported accepts exactly these five,
     * and the branches below group MLS, FMF and FA as the soccer-style layouts.
     */
    companion object {
        const val TYPE_NFLSTYLE = "NFLStyleScoreBoard"
        const val TYPE_NBAStyle = "NBAStyleScoreBoard"
        const val TYPE_MLS_STYLE = "MLSStyleScoreBoard"
        const val TYPE_MFF_STYLE = "FMFStyleScoreBoard"
        const val FAStyleScoreBoard = "FAStyleScoreBoard"

        // Number of timeout slots to draw: fixed for NFL, only the remaining ones for NBA, none otherwise.
        fun LiveActivity.getTotalTimeouts(timeoutsRemaining: Int) = when (liveActivityType) {
            TYPE_NFLSTYLE -> 3

            // For example, an NFL side with 1 timeout left gets 3 pips, while an NBA side with 2
            // left gets 2 pips.
            TYPE_NBAStyle -> timeoutsRemaining

            else -> 0
        }

        /**
         * Appends one pip view to the container `id` for each slot, and it never clears the
         * container first. Slot i is tinted active when i < timeoutRemaining. For example, NFL
         * with 1 remaining makes slot 0 active and slots 1 and 2 inactive. For NBA every pip is
         * active because the count equals the remaining number.
         */
        private fun RemoteViews.setTimeouts(
            activity: LiveActivity,
            binding: ScoreBinding,
            timeoutRemaining: Int,
            id: Int
        ) {
            activity.run {
                // The half-open range is empty when the total is 0 or negative, so non-NFL/NBA
                // types and zero NBA timeouts add nothing.
                for (i in 0..<this.getTotalTimeouts(timeoutRemaining)) {
                    val color =
                        binding.cont.getColor(
                            if (i < timeoutRemaining)
                                R.color.live_activity_timeout_active
                            else
                                R.color.live_activity_timeout_inactive
                        )
                    val timeoutView =
                        RemoteViews(
                            binding.cont.packageName,
                            R.layout.live_activities_timeout_item
                        )

                    // Each pip is the timeout drawable tinted to the chosen color and rasterised
                    // at 8dp by 2dp.
                    timeoutView.setImageViewBitmap(
                        R.id.timeout_item,
                        BindingUtil.makeColoredImage(
                            binding.cont,
                            R.drawable.live_activities_timeout,
                            color,
                            Size(UiUtils.dpToPixels(8), UiUtils.dpToPixels(2))
                        )
                    )

                    addView(id, timeoutView)
                }
            }
        }
    }

    /**
     * The result depends only on liveActivityType, never on the game state.
     */
    override fun isSupported(act: LiveActivity): Boolean {
        val supportedTypes = arrayOf(
            TYPE_NFLSTYLE,
            TYPE_NBAStyle,
            TYPE_MLS_STYLE,
            TYPE_MFF_STYLE,
            FAStyleScoreBoard
        )

        return supportedTypes.contains(act.liveActivityType)
    }

    /**
     * A fresh RemoteViews is built on every call, so the addView calls below and in setTimeouts
     * never stack onto earlier content.
     */
    override fun buildExpandedView(act: LiveActivity): RemoteViews {
        val views = RemoteViews(
            cont.packageName,
            R.layout.live_activityies_notification_small
        )

        bindLeftAndRightTeams(views, act)
        setTitles(views, act)
        setScores(views, act)

        // The sponsor image is set here only for LIVE and POST. In PRE the sponsor is shown inside
        // the pre-game bottom panel instead.
        if (
            act.contentState?.gameState == GameState.LIVE ||
            act.contentState?.gameState == GameState.POST
        ) {
            BindingUtil.setImageUri(
                views,
                cont,
                R.id.sponsor,
                act.sponsorImageURL,
                act.sponsorImageDarkModeURL
            )
        }

        // For a null or unknown game state no bottom panel is added.
        createBottomView(act)?.let { views.addView(R.id.additonal_buttons_frame, it) }

        // The whole root view opens the content state's deeplink when tapped.
        BindingUtil.setClickLink(
            views,
            cont,
            R.id.live_activities_notification_small,
            act.contentState?.deeplink
        )

        return views
    }

    override fun buildCollapsedView(act: LiveActivity): RemoteViews {
        // The collapsed form is the full expanded build with the button frame and sponsor hidden
        // afterwards. Any change to the expanded layout therefore also reaches the collapsed one.
        return buildExpandedView(act).apply {
            BindingUtil.hideViews(
                this,
                R.id.additonal_buttons_frame,
                R.id.sponsor
            )
        }
    }

    /**
     * Each side gets a 50dp square background tinted with that team's color int. When that int is
     * null, the tint falls back to the helper's primary color for the team's tricode. The team
     * logo is loaded from its URL on top of the background.
     */
    private fun bindLeftAndRightTeams(views: RemoteViews, act: LiveActivity) {
        val sizePx = UiUtils.dpToPixels(50)
        val bitmapSize = Size(sizePx, sizePx)

        views.setImageViewBitmap(
            R.id.left_team_background,
            BindingUtil.makeColoredImage(
                cont,
                R.drawable.live_activities_notification_slash_left,
                (if (act.homeTeamOnLeft) act.homeTeamColorInt else act.awayTeamColorInt)
                    ?: helper.getPrimaryColorForTricode(
                        if (act.homeTeamOnLeft) act.homeTeamTricode else act.awayTeamTricode
                    ),
                bitmapSize
            )
        )
        views.setImageViewBitmap(
            R.id.right_team_background,
            BindingUtil.makeColoredImage(
                cont,
                R.drawable.live_activities_notification_slash_right,
                (if (act.homeTeamOnLeft) act.awayTeamColorInt else act.homeTeamColorInt)
                    ?: helper.getPrimaryColorForTricode(
                        if (act.homeTeamOnLeft) act.awayTeamTricode else act.homeTeamTricode
                    ),
                bitmapSize
            )
        )
        BindingUtil.setBitmapUrl(
            views,
            cont,
            R.id.left_team_foreground,
            if (act.homeTeamOnLeft) act.homeTeamImageURL else act.awayTeamImageURL
        )
        BindingUtil.setBitmapUrl(
            views,
            cont,
            R.id.right_team_foreground,
            if (act.homeTeamOnLeft) act.awayTeamImageURL else act.homeTeamImageURL
        )
    }

    /**
     * Fills four text slots, each through setTextOrGone. States a slot does not cover pass an
     * empty string, and some branches can pass null.
     */
    private fun setTitles(view: RemoteViews, act: LiveActivity) {
        BindingUtil.setTextOrGone(
            view,
            R.id.light_bold_medium_text,
            when (act.contentState?.gameState) {
                GameState.LIVE -> {
                    run {
                        // Only the soccer-style types show an aggregate line while live. NFL and
                        // NBA get an empty string.
                        if (act.liveActivityType == TYPE_MFF_STYLE ||
                            act.liveActivityType == TYPE_MLS_STYLE ||
                            act.liveActivityType == FAStyleScoreBoard) {
                            run {
                                // The line appears when either aggregate is non-blank, so the
                                // other value may still be null or blank when it is formatted.
                                if (act.contentState != null &&
                                    (
                                        !act.contentState!!.homeAggregateScore.isNullOrBlank() ||
                                            !act.contentState!!.awayAggregateScore.isNullOrBlank()
                                    )
                                ) {
                                    run {
                                        val homeGoals =
                                            act.contentState!!.homeAggregateScore
                                        val awayGoals =
                                            act.contentState!!.awayAggregateScore
                                        // Values are ordered left then right. For example, home
                                        // "3" and away "2" with home on the right gives ("2",
                                        // "3").
                                        if (act.homeTeamOnLeft) {
                                            cont.getString(
                                                R.string.live_activities_agg,
                                                homeGoals,
                                                awayGoals
                                            )
                                        } else {
                                            cont.getString(
                                                R.string.live_activities_agg,
                                                awayGoals,
                                                homeGoals
                                            )
                                        }
                                    }
                                } else {
                                    ""
                                }
                            }
                        } else { "" }
                    }
                }

                GameState.PRE -> {
                    // Pre-game headline is the full-style date of the start time. This branch is
                    // reached only when contentState was non-null, since its game state matched
                    // PRE.
                    val df = DateFormat.getDateInstance(DateFormat.FULL)
                    df.format(act.contentState!!.startTimeDate)
                }

                else -> ""
            }
        )

        BindingUtil.setTextOrGone(
            view,
            R.id.medium_dark_bold_text,
            when (act.contentState?.gameState) {
                // After the game, the soccer types and NBA show the feed's description. NFL shows
                // the final string, or the overtime variant when overtime is true.
                GameState.POST -> {
                    run {
                        when (act.liveActivityType) {
                            TYPE_MFF_STYLE,
                            TYPE_NBAStyle,
                            TYPE_MLS_STYLE,
                            FAStyleScoreBoard -> {
                                act.contentState?.description
                            }

                            else -> {
                                cont.getString(
                                    if (act.contentState?.overtime == true)
                                        R.string.live_activities_final_ot
                                    else
                                        R.string.live_activities_final
                                )
                            }
                        }
                    }
                }

                // While live, this shows the formatted time remaining and the period joined by a
                // bullet.
                GameState.LIVE -> {
                    "${act.contentState?.playPeriodTimeRemaining?.toHH_MMString()} \u2022 ${act.contentState!!.playPeriod}"
                }

                else -> ""
            }
        )
        BindingUtil.setTextOrGone(
            view,
            R.id.big_dark_bold_text,
            when (act.contentState?.gameState) {
                // Before the game the large text is the short-style start time. Every other state
                // clears it.
                GameState.PRE -> {
                    val df = DateFormat.getTimeInstance(DateFormat.SHORT)
                    df.format(act.contentState!!.startTimeDate)
                }

                else -> ""
            }
        )
        BindingUtil.setTextOrGone(
            view,
            R.id.light_small_text,
            when (act.contentState?.gameState) {
                GameState.PRE -> {
                    act.venueName
                }

                // All five supported types show the description here. The remaining-time fallback
                // applies only to other type strings.
                GameState.LIVE -> {
                    if (act.liveActivityType in arrayOf(
                            TYPE_MFF_STYLE,
                            TYPE_NFLSTYLE,
                            TYPE_NBAStyle,
                            TYPE_MLS_STYLE,
                            FAStyleScoreBoard
                        )) {
                        act.contentState?.description
                    } else {
                        act.contentState?.playPeriodTimeRemaining?.toHH_MMString()
                    }
                }

                else -> ""
            }
        )
    }

    /**
     * Sets the score texts, possession or penalty markers, the loser's color and the timeout pips.
     * Each step is chosen by game state and type.
     */
    private fun setScores(views: RemoteViews, act: LiveActivity) {
        // Scores are hidden before kickoff. In every other state, including a null state, they are
        // set.
        if (act.contentState?.gameState == GameState.PRE) {
            BindingUtil.hideViews(views, R.id.left_team_score, R.id.right_team_score)
        } else {
            BindingUtil.setTextOrGone(
                views,
                R.id.left_team_score,
                if (act.homeTeamOnLeft)
                    act.contentState?.homeTeamScore
                else
                    act.contentState?.awayTeamScore
            )
            BindingUtil.setTextOrGone(
                views,
                R.id.right_team_score,
                if (act.homeTeamOnLeft)
                    act.contentState?.awayTeamScore
                else
                    act.contentState?.homeTeamScore
            )
        }

        // For live NFL games, the possession arrow shows on the side whose home/away role matches
        // homeHasPossession. With home on the left and homeHasPossession true, left is visible and
        // right is invisible. If homeHasPossession is null, both comparisons fail and both arrows
        // are invisible.
        if (act.contentState?.gameState == GameState.LIVE &&
            act.liveActivityType == TYPE_NFLSTYLE
        ) {
            views.setViewVisibility(
                R.id.left_team_possesion_indicator,
                if (act.homeTeamOnLeft == act.contentState?.homeHasPossession)
                    View.VISIBLE
                else
                    View.INVISIBLE
            )
            views.setViewVisibility(
                R.id.right_team_possesion_indicator,
                if (!act.homeTeamOnLeft == act.contentState?.homeHasPossession)
                    View.VISIBLE
                else
                    View.INVISIBLE
            )
        } else if (act.contentState?.gameState != GameState.PRE &&
            arrayOf(
                TYPE_MLS_STYLE,
                TYPE_MFF_STYLE,
                FAStyleScoreBoard
            ).contains(act.liveActivityType)
        ) {
            views.setViewVisibility(R.id.left_team_penalty, View.VISIBLE)
            views.setTextViewText(
                R.id.left_team_penalty,
                if (act.homeTeamOnLeft) act.contentState?.homePenaltyShots else act.contentState?.awayPenaltyShots
            )
            views.setViewVisibility(R.id.right_team_penalty, View.VISIBLE)
            views.setTextViewText(
                R.id.right_team_penalty,
                if (act.homeTeamOnLeft) act.contentState?.awayPenaltyShots else act.contentState?.homePenaltyShots
            )
        }

        // A finished game that is not a tie greys out the losing score. Only homeTeamWon == false
        // greys the home side. A null value falls to the else branch and greys the away side.
        if (act.contentState?.gameState == GameState.POST &&
            act.contentState?.tie != true
        ) {
            if (act.contentState?.homeTeamWon == false) {
                views.setTextColor(
                    if (act.homeTeamOnLeft) R.id.left_team_score else R.id.right_team_score,
                    cont.getColor(R.color.live_activities_score_lost_text_color)
                )
            } else {
                views.setTextColor(
                    if (act.homeTeamOnLeft) R.id.right_team_score else R.id.left_team_score,
                    cont.getColor(R.color.live_activities_score_lost_text_color)
                )
            }
        }

        // Soccer types never show timeouts. NFL and NBA show them only while live, and hide them
        // otherwise.
        if (arrayOf(
                TYPE_MLS_STYLE,
                TYPE_MFF_STYLE,
                FAStyleScoreBoard
            ).contains(act.liveActivityType)
        ) {
            BindingUtil.hideViews(views, R.id.left_team_timeouts, R.id.right_team_timeouts)
        } else if (act.contentState?.gameState == GameState.LIVE) {
            // Each side passes its own remaining count, so the left container gets the count of
            // whichever team is drawn on the left.
            views.setTimeouts(
                act,
                this,
                if (act.homeTeamOnLeft)
                    act.contentState!!.homeNumberTimeOutsLeft
                else
                    act.contentState!!.awayNumberTimeOutsLeft,
                R.id.left_team_timeouts
            )
            views.setTimeouts(
                act,
                this,
                if (act.homeTeamOnLeft)
                    act.contentState!!.awayNumberTimeOutsLeft
                else
                    act.contentState!!.homeNumberTimeOutsLeft,
                R.id.right_team_timeouts
            )
        } else {
            BindingUtil.hideViews(views, R.id.left_team_timeouts, R.id.right_team_timeouts)
        }
    }

    /**
     * Returns the bottom panel for the current state. The panel is a last-play row when live, a
     * row of link buttons after the game, and broadcast and sponsor info before it. Any other
     * state returns null.
     */
    private fun createBottomView(act: LiveActivity): RemoteViews? {
        return when (act.contentState?.gameState) {
            GameState.LIVE -> {
                RemoteViews(cont.packageName, R.layout.live_activities_buttons_state_live)
                    .apply {
                        // NFL and NBA skip the last-play timestamp, so button_title keeps whatever
                        // the layout defines.
                        if (act.liveActivityType != TYPE_NFLSTYLE && act.liveActivityType != TYPE_NBAStyle) {
                            BindingUtil.setTextOrGone(
                                this,
                                R.id.button_title,
                                act.contentState?.lastPlayEventTimeStamp?.toHH_MMString()
                            )
                        }

                        // The icon shows the home logo only when lastPlayEventWasHome is true. A
                        // false or null value shows the away logo.
                        BindingUtil.setBitmapUrl(
                            this,
                            cont,
                            R.id.button_icon,
                            if (act.contentState?.lastPlayEventWasHome == true)
                                act.homeTeamImageURL
                            else
                                act.awayTeamImageURL
                        )
                        BindingUtil.setTextOrGone(
                            this,
                            R.id.button_text,
                            act.contentState?.lastPlayDescription
                        )
                    }
            }

            GameState.POST -> {
                RemoteViews(cont.packageName, R.layout.live_activities_buttons_final_parent)
                    .apply {
                        // One button view is appended per postGameButtons entry, each with its own
                        // text and link. An empty list yields an empty button row.
                        act.postGameButtons.forEach {
                            addView(
                                R.id.button_parents,
                                RemoteViews(
                                    cont.packageName,
                                    R.layout.live_activities_buttons_final_button
                                ).apply {
                                    BindingUtil.setTextOrGone(this, R.id.button, it.text)
                                    BindingUtil.setClickLink(
                                        this,
                                        cont,
                                        R.id.button,
                                        it.actionURL
                                    )
                                }
                            )
                        }
                    }
            }

            // The pre-game panel carries the TV channel, radio station and sponsor image. The
            // sponsor region opens sponsorDeeplink rather than the content deeplink.
            GameState.PRE ->
                RemoteViews(cont.packageName, R.layout.live_activities_buttons_state_pre)
                    .apply {
                        BindingUtil.setTextOrGone(this, R.id.tv_channel, act.tvChannel)
                        BindingUtil.setTextOrGone(this, R.id.radio_station, act.radioStation)
                        BindingUtil.setImageUri(
                            this,
                            cont,
                            R.id.sponsor,
                            act.sponsorImageURL,
                            act.sponsorImageDarkModeURL
                        )
                        BindingUtil.setClickLink(
                            this,
                            cont,
                            R.id.sponsor_clickable_region,
                            act.sponsorDeeplink
                        )
                    }

            else -> null
        }
    }
}
