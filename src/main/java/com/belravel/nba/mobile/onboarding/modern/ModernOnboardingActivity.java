/*
 * Builds the onboarding screen from ModernOnboardingManager's pages. Each page node becomes a card
 * row showing its Title and Text children, added in the order the manager returns them. The done
 * button marks the pages as shown in the manager and then closes the activity.
 */
package com.belravel.nba.mobile.onboarding.modern;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.onboarding.modern.ModernOnboardingManager;
import com.belravel.common.android.xml.Node;
import com.belravel.nba.mobileapp.R;

/** Shows the onboarding pages not seen yet; "Get started" records them as shown and closes the screen. */
public class ModernOnboardingActivity extends YinzActivity {

    public static Intent createIntent(Context context) {
        return new Intent(context, ModernOnboardingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_activity);
        ViewGroup pages = findViewById(R.id.onboarding_pages);
        for (Node page : ModernOnboardingManager.getInstance().getPages()) {
            // Inflated with the container as parent but not attached, so the card gets layout
            // params that fit the container, and addView below attaches it exactly once.
            View row = getLayoutInflater().inflate(R.layout.home_card, pages, false);
            ((TextView) row.findViewById(R.id.home_card_title)).setText(page.getTextForChild("Title"));
            ((TextView) row.findViewById(R.id.home_card_text)).setText(page.getTextForChild("Text"));
            pages.addView(row);
        }
        findViewById(R.id.onboarding_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pages are marked as shown before the screen closes.
                ModernOnboardingManager.getInstance().setPagesShown();
                finish();
            }
        });
    }
}
