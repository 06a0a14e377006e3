package com.belravel.nba.mobile.gamestats;

import android.widget.FrameLayout;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.gamestats.fragment.LivePlayerFragment;
import com.belravel.nba.mobileapp.R;

/**
 * The game's stats screen: hosts LivePlayerFragment (box score and NFL live video) for the game id it is given.
 */
public class GameStatsActivity extends YinzMenuActivity {

    public static final String EXTRA_GAME_ID = "game stats activity game id";

    @Override
    protected void populateViews() {
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.game_stats_live_player);
        setContentView(container);
        String gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.game_stats_live_player, LivePlayerFragment.newInstance(gameId == null ? "" : gameId))
                .commit();
    }
}
