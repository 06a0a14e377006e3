/*
 * onResume subscribes to NetworkEvent on the RxBus and onPause clears that subscription, so only
 * the screen in front reacts to failed requests. handleNetworkEvent switches to the UI thread
 * before it shows an error dialog or opens authentication. Subclasses supply getPage for the error
 * dialogs and may override handleNetworkEvent and networkErrorDialogDismissed. The profile item
 * fetches the user profile, then opens the location selector with the default seat.
 */
package com.belravel.concessions.ui.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.belravel.concessions.ConcessionsSDK;
import com.belravel.concessions.R;
import com.belravel.concessions.analytics.Page;
import com.belravel.concessions.core.ConcessionsCoreManager;
import com.belravel.concessions.core.data.event.NetworkEvent;
import com.belravel.concessions.core.data.model.response.AuthenticationRequiredResponse;
import com.belravel.concessions.core.data.model.response.GenericResponse;
import com.belravel.concessions.core.data.model.response.UserProfileResponse;
import com.belravel.concessions.core.util.RxBus;
import com.belravel.concessions.ui.auth.AuthenticationActivity;
import com.belravel.concessions.ui.location.LocationSelectorActivity;
import com.belravel.concessions.util.UIUtils;
import com.google.gson.Gson;

import java.util.Locale;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import retrofit2.HttpException;

/**
 * Base of the SDK's screens: action-bar colours and coloured title, the time since onResume for
 * page views, and the failed-request events of the data layer while the screen is in front
 * (400/500: the server's message in a dialog; 401/403: the authentication screen of the system
 * the server names). The profile menu item opens the default-seat editor.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set on every onResume; it stays 0 until the first resume, so an earlier interval is measured
     * from the epoch.
     */
    private long mResumeTime;
    /**
     * Holds the bus subscription and any profile request. clear disposes them but keeps the
     * container usable, so the next onResume can add again.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Page given to error dialogs; it may be null, as in AddAppetizeCreditCardActivity.
     */
    public abstract Page getPage();

    @Override
    protected void onStart() {
        super.onStart();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Reapplied on every start, so a changed SDK colour shows when the user returns to the
            // screen.
            actionBar.setBackgroundDrawable(new ColorDrawable(ConcessionsSDK.getInstance().getActionBarColor()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mResumeTime = System.currentTimeMillis();
        // A fresh subscription on every resume, paired with the clear in onPause, keeps exactly
        // one handler. Without the clear, each resume would add another, and every failure would
        // show one dialog per handler.
        mDisposables.add(RxBus.getInstance().register(NetworkEvent.class, new Consumer<NetworkEvent>() {
            @Override
            public void accept(NetworkEvent networkEvent) throws Exception {
                handleNetworkEvent(networkEvent);
            }
        }));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The bus is a PublishSubject, which does not replay, so events posted while paused are
        // never seen by this screen.
        mDisposables.clear();
    }

    @Override
    public void setTitle(CharSequence title) {
        int color = ConcessionsSDK.getInstance().getActionBarTextColor();
        // Color.rgb rebuilds the colour as opaque and the mask drops alpha, leaving six hex
        // digits: 0x80FF8800 becomes 0xFFFF8800, then 0xFF8800, formatted "#FF8800".
        super.setTitle(Html.fromHtml("<font color=\"" + String.format(Locale.US, "#%06X", 0xFFFFFF & Color.rgb(Color.red(color), Color.green(color), Color.blue(color))) + "\">" + title + "</font>"));
    }

    protected long getTimeIntervalFromOnResume() {
        // Meaningful only after onResume has set mResumeTime.
        return System.currentTimeMillis() - mResumeTime;
    }

    protected void hideSoftKeyboard() {
        View view = getCurrentFocus();
        // Only a focused view supplies the window token; with no focus there is no keyboard to
        // hide.
        if (view != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * May be called off the main thread; subclasses call super and then stop their spinners.
     */
    protected void handleNetworkEvent(final NetworkEvent event) {
        // The bus delivers on the posting thread; runOnUiThread runs at once when already on the
        // main thread and posts otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only 400, 500, 401 and 403 are handled; any other code does nothing here.
                if (event.getCode() == NetworkEvent.BAD_REQUEST || event.getCode() == NetworkEvent.INTERNAL_SERVER_ERROR) {
                    GenericResponse response = null;
                    try {
                        // Gson throws a RuntimeException on malformed JSON and returns null for a
                        // null message; either way no dialog is shown.
                        response = new Gson().fromJson(event.getMessage(), GenericResponse.class);
                    } catch (RuntimeException ignored) {
                        // not the server's error answer: no dialog
                    }
                    if (response != null) {
                        // Dismissing the dialog calls the networkErrorDialogDismissed hook.
                        UIUtils.showErrorDialog(BaseActivity.this, response.getTitle(), response.getMessage(), new Runnable() {
                            @Override
                            public void run() {
                                networkErrorDialogDismissed();
                            }
                        }, getPage());
                    }
                } else if (event.getCode() == NetworkEvent.UNAUTHORIZED || event.getCode() == NetworkEvent.FORBIDDEN) {
                    AuthenticationRequiredResponse required = event.getAuthenticationRequiredResponse();
                    // Only the first named system is used; a missing or empty list opens nothing.
                    if (required != null && required.getSystems() != null && !required.getSystems().isEmpty()) {
                        startActivity(AuthenticationActivity.buildIntentWithSystem(BaseActivity.this, required.getSystems().get(0)));
                    }
                }
            }
        });
    }

    /**
     * Empty by default; subclasses override it to act once the error dialog closes.
     */
    protected void networkErrorDialogDismissed() {
    }

    /**
     * A server's error answer gets its dialog from handleNetworkEvent; a request that did not reach
     * the server gets this one.
     */
    protected void showConnectionError(Throwable throwable) {
        // An HttpException means the server answered, and that failure arrives through
        // handleNetworkEvent; skipping it here avoids a second dialog.
        if (!(throwable instanceof HttpException)) UIUtils.showErrorDialog(this, getString(R.string.com_belravel_concessions_error_title), throwable.getMessage(), getPage());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.profile) {
            // Added to mDisposables, so leaving the screen cancels the request; onError is empty,
            // so a failed fetch opens nothing.
            mDisposables.add(ConcessionsCoreManager.getInstance().getDataManager().getUserProfile()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<UserProfileResponse>() {
                        @Override
                        public void onSuccess(UserProfileResponse profile) {
                            // With no default seat, the selector gets a null UUID along with the
                            // whole profile.
                            String seatUUID = profile.getDefaultSeatLocation() != null ? profile.getDefaultSeatLocation().getUUID() : null;
                            startActivity(LocationSelectorActivity.buildIntentWithLocationUUID(BaseActivity.this, seatUUID, profile));
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    }));
            // Returning true marks the profile item as handled; any other item goes to the
            // superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
