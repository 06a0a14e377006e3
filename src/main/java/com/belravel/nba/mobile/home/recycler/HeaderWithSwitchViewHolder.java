/*
 * Shows a section header with an optional switch that turns video autoplay on or off. The adapter
 * builds it through MediaItemViewFactory, and its content comes from the three-argument bind
 * rather than the MediaItem one. Toggling the switch saves the choice through Config and tells
 * listeners on the VIDEO_Q_BUS bus.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belravel.common.android.model.MediaItem;
import com.belravel.common.android.ui.recycler.Bindable;
import com.belravel.common.android.util.RxBus;
import com.belravel.nba.mobile.media.AutoplaySwitchChangeEvent;
import com.belravel.nba.mobile.util.config.Config;
import com.belravel.nba.mobileapp.R;

import java.lang.ref.WeakReference;

public class HeaderWithSwitchViewHolder extends Bindable<MediaItem> {

    @BindView(R.id.header_switch)
    Switch headerSwitch;
    @BindView(R.id.header_text_view)
    TextView headerTextView;

    /**
     * Held weakly so the holder does not keep the context alive; ctx.get() returns null once the
     * context has been collected, and that null is then passed on to Config.setAutoplay.
     */
    WeakReference<Context> ctx;

    HeaderWithSwitchViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        ctx = new WeakReference<Context>(view.getContext());
    }

    @Override
    public void bind(MediaItem item) {
        //update through overloaded bind call
    }

    public void bind(String title, String switchText, boolean showSwitch) {
        headerTextView.setText(title);
        if (showSwitch) {
            headerSwitch.setText(switchText);
            headerSwitch.setVisibility(View.VISIBLE);
            // Each bind shows the currently stored autoplay setting.
            headerSwitch.setChecked(Config.AUTOPLAY_VIDEOS);
        } else{
            headerSwitch.setVisibility(View.GONE);
        }
        headerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
                Config.setAutoplay(ctx.get(), check);
                RxBus rxBus = RxBus.getNamedInstance("VIDEO_Q_BUS");
                rxBus.post(new AutoplaySwitchChangeEvent(check));
            }
        });
    }

}
