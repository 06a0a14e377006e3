/*
 * Hosts the PresenceSDK login and tickets screen inside a menu activity and relays its login and
 * logout outcomes to the rest of the app over RxBus. onCreate reads launch options from the intent
 * and from the shared YCTMPresenceLoginAPIInitializer params, then configureExperience and
 * configurePresence pass settings to the SDK. configurePresence registers this activity as config
 * listener before calling setConfig, and only when onPresenceSdkConfigSuccessful fires is the SDK
 * started in the fragment container, the login listener registered and the analytics receiver
 * attached. Tokens captured in onLoginSuccessful or read from TokenManager feed postLoginEvent and
 * onLoginAllCompleted, which turn them into TMSSOLoginEvent posts and finish the activity when the
 * tickets screen is not to be shown. The sign-out button is shown or hidden to follow the SDK's
 * logged-in state.
 */
package com.belravel.integrations.ticketmaster;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dranotix.pres.sdk.v1.R;
import com.dranotix.presencesdk.ExperienceConfiguration;
import com.dranotix.presencesdk.PresenceSDK;
import com.dranotix.presencesdk.login.PresenceInternalLoginListener;
import com.dranotix.presencesdk.login.PresenceSdkConfigListener;
import com.dranotix.presencesdk.login.TMLoginApi;
import com.dranotix.presencesdk.login.TmxLoginNotifier;
import com.dranotix.presencesdk.login.TokenManager;
import com.dranotix.presencesdk.login.UserInfoManager;
import com.belravel.common.android.bus.events.TMSSOLoginEvent;
import com.belravel.common.android.bus.events.TMSSOLogoutEvent;
import com.belravel.common.android.bus.events.TicketMasterLogInEvent;
import com.belravel.common.android.bus.events.TicketMasterLogOutEvent;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.YCUrl;
import com.belravel.integrations.ticketmaster.analytics.TMPresenceAnalyticsBroadcastReceiver;

public class TicketMasterPresLauncherActivity extends YinzMenuActivity implements PresenceSdkConfigListener, PresenceInternalLoginListener {
    public static final String EXTRA_TM_SSO_EMBEDDED_MODE = "TM SSO feature embedded";
    public static final String BRANDINGCOLOR = "TM PRESENCE BRANDING COLOR";
    public static final String EXTRA_FEATURE_URL = "TM PRESENCE Feature url";
    public static final String LOGIN_EXISTING_USER = "TM SSO for existing users";

    public static final String PREFERENCE_TOKEN = "TM SSO arctics token";
    public static final String TM_SSO_PREFERENCES_FILE_NAME = "TM SSO pref file name";
    public static final String TM_MEMBER_ID = "TM SSO member id";
    public static final String TM_MEMBER_FNAME = "TM SSO member first name";
    public static final String TM_MEMBER_LNAME = "TM SSO member last name";
    public static final String TM_MEMBER_EMAIL = "TM SSO member email";

    private ImageView signOut;
    /**
     * -1 means no branding colour was passed; since -1 is also 0xFFFFFFFF, an opaque white passed
     * in the intent cannot be told apart from no colour and is not applied.
     */
    private int branding_color = -1;
    /**
     * When false, the activity finishes once a login has been turned into SSO events, so the
     * tickets screen is never left on display; it also stops the host token from being used for
     * SSO.
     */
    private boolean showTicketsScreen = false;
    /**
     * Gates both token capture in onLoginSuccessful and every TMSSOLoginEvent and TMSSOLogoutEvent
     * post; when false, login only toggles the sign-out button and posts member and logout events.
     */
    private boolean logIntoSSO = false;
    private boolean isEmbeddedMode = false;
    /**
     * Null or empty means no host-backend token is known; host tokens are used only when no
     * Archtics token is present.
     */
    private String hostToken;
    private String archticsToken;
    private YCUrl ycUrl;
    private boolean loginExistingUser = false;
    private SharedPreferences pref;
    private SharedPreferences.Editor edit;

    private LocalBroadcastManager localBroadcastManager = null;
    private TMPresenceAnalyticsBroadcastReceiver localBroadcastReceiver = null;

    /**
     * Matched against params.loginButton in configurePresence; any other value, including empty,
     * selects the forgot-password option.
     */
    private static final String CREATE_ACCOUNT = "createAccount";
    private static final String FORGOT_PASSWORD = "forgotPassword";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ticketmaster_launcher);
        signOut = findViewById(R.id.signOutButtonPresence);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastReceiver = new TMPresenceAnalyticsBroadcastReceiver();

        // Each extra is read only when present, so a missing extra keeps the field's default
        // instead of resetting it.
        if(getIntent().hasExtra(LOGIN_EXISTING_USER)){
            loginExistingUser = getIntent().getBooleanExtra(LOGIN_EXISTING_USER, false);
            DLog.v("checkLogout","Login existing user : "+loginExistingUser);
        }
        if (getIntent().hasExtra(BRANDINGCOLOR)) {
            branding_color = getIntent().getIntExtra(BRANDINGCOLOR, -1);
            DLog.v("checkLogout", "Found Branding Color C : " + branding_color);
        }
        if (getIntent().hasExtra(EXTRA_FEATURE_URL)) {
            // A missing or null URL is tolerated; ycUrl is passed as-is into TMSSOLoginEvent and
            // may be null there.
            ycUrl = (YCUrl) getIntent().getSerializableExtra(EXTRA_FEATURE_URL);
            if(ycUrl != null){
                DLog.v("checkLogout", "Found feature ycurl : " + ycUrl.toStringUrl());
            }
        }
        if(getIntent().hasExtra(EXTRA_TM_SSO_EMBEDDED_MODE)){
            isEmbeddedMode = getIntent().getBooleanExtra(EXTRA_TM_SSO_EMBEDDED_MODE, false);
        }

        Log.d("checkLogout in TMP", "Is logged in? " + PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn());

        // Without an initializer instance both flags stay false, which disables SSO posting and
        // makes login completion finish the activity.
        if( YCTMPresenceLoginAPIInitializer.instance != null ) {
            showTicketsScreen = YCTMPresenceLoginAPIInitializer.instance.params.showTicketsScreen();
            logIntoSSO = YCTMPresenceLoginAPIInitializer.instance.params.logIntoSSO();
        }

        Log.d("checkLogout in TMP", "Show tickets screen: " + showTicketsScreen + " SHould log into our SSO: " + logIntoSSO);

        pref = this.getSharedPreferences(TM_SSO_PREFERENCES_FILE_NAME, MODE_PRIVATE);
        edit = pref.edit();

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is hidden before logOut so it cannot be pressed twice; the SDK's
                // logout callbacks then post the logout events and may reconfigure the SDK.
                if (PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn()) {
                    signOut.setVisibility(View.GONE);
                    PresenceSDK.getPresenceSDK(getApplicationContext()).logOut();
                }
            }
        });

        // Experience settings are applied first so they are in place before configurePresence
        // calls setConfig and the SDK later starts.
        configureExperience();
        configurePresence();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("checkLogout in TMP","On destroy ");
        // Listeners are removed before the activity goes away so the SDK does not call back into a
        // destroyed activity and its views.
        TmxLoginNotifier.getInstance().unregisterAllLoginListeners();
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);

        super.onDestroy();

        DLog.v("TM_Presence|Analytics","Destroyed Analytics receiver");
        // The receiver is only registered after a successful config, but unregistering is
        // attempted whenever both objects exist.
        if(localBroadcastReceiver != null && localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(localBroadcastReceiver);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
    * PresenceInternalLoginListener Methods
    * */

    @Override
    public void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName) {
    }

    /*
    * PresenceInternalLoginListener Methods
    * */
    @Override
    public void onLoginSuccessful(TMLoginApi.BackendName backendName, String accessToken) {
        Log.d("checkLogout", "Inside onLoginSuccessful");
        // The login callback is not guaranteed to arrive on the UI thread, and views may only be
        // changed there; runOnUiThread runs the change at once if it already is.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                signOut.setVisibility(View.VISIBLE);
            }
        });

        // Tokens are kept only when SSO is wanted: an ARCHTICS login fills archticsToken and any
        // other backend, including a null name, fills hostToken.
        if(logIntoSSO){
            DLog.v("checkLogout","new logins");
            if (backendName == TMLoginApi.BackendName.ARCHTICS) {
                archticsToken = accessToken;
            }else{
                hostToken = accessToken;
            }
        }
        // May post an SSO login event and finish the activity right away; onLoginAllCompleted can
        // post a matching event again for existing-user logins.
        postLoginEvent();
    }

    @Override
    public void onRefreshTokenFailed(TMLoginApi.BackendName backendName) {

    }

    @Override
    public void onLoginCancelled(TMLoginApi.BackendName backendName) {
        Log.d("checkLogout", "Inside onLoginCancelled");
    }

    @Override
    public void onLoginFailed(TMLoginApi.BackendName backendName, String error){
        Log.d("checkLogout", "Inside onLoginFailed");
    }

    @Override
    public void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod loginMethod) {
        Log.d("checkLogout", "Inside onLoginMethodUsed");
    }

    @Override
    public void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName) {
        Log.d("checkLogout", "Inside onLoginForgotPasswordClicked");
    }

    @Override
    public void onTokenRefreshed(TMLoginApi.BackendName backendName, String accessToken) {

    }

    @Override
    public void onCacheCleared() {
        Log.d("checkLogout", "Inside onCacheCleared");
    }

    @Override
    public void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo) {
        // Empty strings stand in for a null memberInfo so the event is always posted with non-null
        // defaults.
        String userId = "";
        String fName = "";
        String email = "";
        if (memberInfo != null) {
            userId = memberInfo.getMemberId();
            fName = memberInfo.getFirstName();
            email = memberInfo.getEmail();
        }
        // The backend is sent as its enum ordinal, with -1 when the SDK gives no backend name.
        int backendType = -1;
        if (backendName != null){
            backendType = backendName.ordinal();
        }

        RxBus.getInstance().post(new TicketMasterLogInEvent(backendType, userId, fName, email));
    }

    @Override
    public void onLogoutAllSuccessful() {
        Log.i("checkLogout", "Inside onLogoutAllSuccessful");
        Log.d("checkLogout", "User is logged in: " + PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn());
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                signOut.setVisibility(View.GONE);
            }
        });
        RxBus.getInstance().post(new TicketMasterLogOutEvent());
    }

    @Override
    public void onLogoutSuccessful(TMLoginApi.BackendName backendName) {
        Log.d("checkLogout", "Inside onLogoutSuccessful");
        // Only an Archtics logout ends the app's SSO session; a host-only logout leaves it in
        // place.
        if(logIntoSSO && backendName == TMLoginApi.BackendName.ARCHTICS) {
            RxBus.getInstance().post(new TMSSOLogoutEvent());
        }

        Log.d("checkLogout", "User is logged in: " + PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn());

        // Once no backend is logged in, configurePresence runs again, which re-registers for
        // config callbacks and calls setConfig so the SDK restarts with its login screen.
        if(!PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn()){
            configurePresence();
        }

        // This is posted for every per-backend logout, and onLogoutAllSuccessful posts it too, so
        // one sign-out can produce several of these events.
        RxBus.getInstance().post(new TicketMasterLogOutEvent());
    }

    @Override
    public void onLogoutFailed(TMLoginApi.BackendName backendName, String error) {

    }

    /*
        PresenceSdkConfigListener Override Functions
     */

    @Override
    public void onPresenceSdkConfigSuccessful() {
        Log.d("checkLogout", "Inside onPresenceSdkConfigSuccessful");
        // Config success arrives once per setConfig; unregistering first and clearing old login
        // listeners keeps a repeated configurePresence from leaving duplicate registrations.
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
        TmxLoginNotifier.getInstance().unregisterAllLoginListeners();

        // Starting the SDK puts its UI into R.id.ticketmaster_fragment_container and passes this
        // activity as the internal login listener.
        PresenceSDK.getPresenceSDK(getApplicationContext()).start(this, R.id.ticketmaster_fragment_container, this);
        TmxLoginNotifier.getInstance().registerLoginListener(this);

        configureAnalyticsReceiver();
    }

    @Override
    public void onPresenceSdkConfigFailed(String error) {
        Log.d("checkLogout", "Inside onPresenceSdkConfigFailed");
        // The listener is dropped on failure, so nothing retries configuration until
        // configurePresence is called again.
        PresenceSDK.getPresenceSDK(getApplicationContext()).unregisterConfigListener(this);
    }

    @Override
    public void onLoginAllCompleted() {
        Log.d("checkLogout", "Inside onLoginAllCompleted");

        // Same token choice as postLoginEvent but limited to existing-user launches: Archtics
        // first with the host flag false, else the host token with flag true, and only if tickets
        // are not shown.
        if(logIntoSSO && !TextUtils.isEmpty(archticsToken) && loginExistingUser) {
            RxBus.getInstance().post(new TMSSOLoginEvent(archticsToken, ycUrl, isEmbeddedMode, false));
        } else if(logIntoSSO && !showTicketsScreen && !TextUtils.isEmpty(hostToken) && loginExistingUser) {
            RxBus.getInstance().post(new TMSSOLoginEvent(hostToken, ycUrl, isEmbeddedMode, true));
        }

        // Unlike postLoginEvent, this finishes the activity even when SSO is off; for example,
        // showTicketsScreen false and logIntoSSO false still closes it after login.
        if(!showTicketsScreen){
            finish();
        }
    }

    private void configureAnalyticsReceiver() {
        DLog.v("TM_Presence|Analytics","Configure Analytics receiver");

        // Each action is one SDK analytics broadcast that TMPresenceAnalyticsBroadcastReceiver
        // handles through the local broadcast manager.
        IntentFilter filter = new IntentFilter();

        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.MYTICKETSCREENSHOWED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.MANAGETICKETSCREENSHOWED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.ADDPAYMENTINFOSCREENSHOWED");

        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.MYTICKETBARCODESCREENSHOWED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.TICKETDETAILSSCREENSHOWED");

        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.TRANSFERINITIATED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.TRANSFERACCEPTED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.TRANSFERCANCELLED");

        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.RESALEINITIATED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.RESALECANCELLED");
        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.RESALEEDITED");

        filter.addAction("com.dranotix.presencesdk.eventanalytic.action.ACTION_ADD_TO_WALLET_INITIATE");

        if(localBroadcastReceiver != null && localBroadcastManager != null){
            DLog.v("TM_Presence|Analytics","Register Analytics receiver");
            localBroadcastManager.registerReceiver(localBroadcastReceiver, filter);
        }
    }

    private void configureExperience() {
        // Reads the experience subdomain, app id, name, source, API key, SSO signing key and API
        // version from the initializer's params, which must be set before this activity is
        // created.
        ExperienceConfiguration experienceConfiguration = new ExperienceConfiguration.Builder(
                YCTMPresenceLoginAPIInitializer.instance.params.expSubDomain,
                YCTMPresenceLoginAPIInitializer.instance.params.expAppID,
                YCTMPresenceLoginAPIInitializer.instance.params.expAppName,
                YCTMPresenceLoginAPIInitializer.instance.params.expAppSource
        )
                .setApiKey(YCTMPresenceLoginAPIInitializer.instance.params.expAPIKey)
                .setSsoSigningKey(YCTMPresenceLoginAPIInitializer.instance.params.expSSOSigningKey)
                .setApiVersion(YCTMPresenceLoginAPIInitializer.instance.params.expAPIVersion)
                .build();

        PresenceSDK.getPresenceSDK(getApplicationContext()).setExperienceConfiguration(experienceConfiguration);
    }
    private void configurePresence() {
        //configure presence sdk
        Log.d("checkLogout", "HostKey is set: " + !TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.getHostKey()));

        // With an empty host key the SDK is never configured, so no config callback fires, the SDK
        // is never started and the screen stays empty.
        if (!TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.getHostKey())) {

            PresenceSDK.getPresenceSDK(getApplicationContext()).registerConfigListener(this);

            if (!TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.loginButton)) {
                switch (YCTMPresenceLoginAPIInitializer.instance.params.loginButton) {
                    case CREATE_ACCOUNT:
                        PresenceSDK.getPresenceSDK(getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.CREATE_ACCOUNT);
                        break;
                    case FORGOT_PASSWORD:
                        PresenceSDK.getPresenceSDK(getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD);
                        break;
                    default:
                        PresenceSDK.getPresenceSDK(getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD);
                }
            }else{
                PresenceSDK.getPresenceSDK(getApplicationContext()).setLoginAccountOptionButton(PresenceSDK.LoginAccountOption.FORGOT_PASSWORD);
            }

            // The same colour is applied to all three branding slots.
            if (branding_color != -1) {
                PresenceSDK.getPresenceSDK(getApplicationContext()).setBrandingColors(branding_color, branding_color, branding_color);
            }

            // An SDK session kept from an earlier run shows the sign-out button at once.
            if (PresenceSDK.getPresenceSDK(getApplicationContext()).isLoggedIn()) {
                signOut.setVisibility(View.VISIBLE);

                if(logIntoSSO && loginExistingUser){
                    DLog.v("checkLogout","link existing logins to our SSO");
                    // For an existing user, the stored tokens of both backends are read so the
                    // current login can be linked to SSO without a new sign-in; either may be
                    // empty.
                    archticsToken = TokenManager.getInstance(getApplicationContext()).getAccessToken(TMLoginApi.BackendName.ARCHTICS);
                    hostToken = TokenManager.getInstance(getApplicationContext()).getAccessToken(TMLoginApi.BackendName.HOST);

                    // finish() inside postLoginEvent does not return from this method, so
                    // setConfig below still runs even if the activity is closing.
                    postLoginEvent();
                }
            }else{
                signOut.setVisibility(View.GONE);
            }

            PresenceSDK.getPresenceSDK(getApplicationContext()).setConfig(YCTMPresenceLoginAPIInitializer.instance.params.getHostKey(),
                    YCTMPresenceLoginAPIInitializer.instance.params.getTeamName(), YCTMPresenceLoginAPIInitializer.instance.params.shouldUseNewAccountManager());
        }


    }

    /**
     * Turns the stored tokens into at most one TMSSOLoginEvent: a non-empty Archtics token wins
     * with flag false; otherwise, when tickets are not shown, a non-empty host token is sent with
     * flag true. Example: archticsToken empty, hostToken set, showTicketsScreen false posts the
     * host event and finishes.
     */
    private void postLoginEvent(){
        if(logIntoSSO){
            DLog.v("checkLogout","login user into SSO");

            if(!TextUtils.isEmpty(archticsToken)) {
                RxBus.getInstance().post(new TMSSOLoginEvent(archticsToken, ycUrl, isEmbeddedMode, false));
            }else if(!showTicketsScreen && !TextUtils.isEmpty(hostToken)){
                RxBus.getInstance().post(new TMSSOLoginEvent(hostToken, ycUrl, isEmbeddedMode, true));
            }
            // Finishing happens even when neither token was usable, as long as SSO is on and
            // tickets are not to be shown.
            if(!showTicketsScreen){
                finish();
            }
        }
    }

    @Override
    public String getAnalyticsMinorString() {
        // Falls back to an empty string when there is no initializer or its team name is empty.
        if( YCTMPresenceLoginAPIInitializer.instance != null && !TextUtils.isEmpty(YCTMPresenceLoginAPIInitializer.instance.params.teamName) ) {
            return YCTMPresenceLoginAPIInitializer.instance.params.teamName;
        }
        return "";
    }

    @Override
    public String getAnalyticsMajorString() {
        return "TM_PRESENCE";
    }
}
