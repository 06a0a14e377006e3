// Stand-in for the ticketing SDK (Presence SDK), a sign-in and ticketing service that no registry serves. start() shows a plain
// sign-in form in the given container; signing in stores a token per backend (TokenManager) and reaches the login listeners with
// the values entered; logOut() clears the tokens and reaches them again. setConfig() answers the config listeners.
package com.dranotix.presencesdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dranotix.presencesdk.login.PresenceInternalLoginListener;
import com.dranotix.presencesdk.login.PresenceSdkConfigListener;
import com.dranotix.presencesdk.login.TMLoginApi.BackendName;
import com.dranotix.presencesdk.login.TmxLoginNotifier;
import com.dranotix.presencesdk.login.TokenManager;
import com.dranotix.presencesdk.login.UserInfoManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PresenceSDK {
    public enum LoginAccountOption { CREATE_ACCOUNT, FORGOT_PASSWORD }

    private static PresenceSDK instance;
    private Context context;
    private final List<PresenceSdkConfigListener> configListeners = new ArrayList<>();
    private PresenceInternalLoginListener startListener;
    ExperienceConfiguration experience;
    LoginAccountOption accountOption;
    int brandingColor = Color.DKGRAY;
    String hostKey, teamName;

    public static synchronized PresenceSDK getPresenceSDK(Context context) {
        if (instance == null) instance = new PresenceSDK();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isLoggedIn() {
        return TokenManager.getInstance(context).hasToken();
    }

    public void registerConfigListener(PresenceSdkConfigListener listener) {
        configListeners.add(listener);
    }

    public void unregisterConfigListener(PresenceSdkConfigListener listener) {
        configListeners.remove(listener);
    }

    public void setExperienceConfiguration(ExperienceConfiguration configuration) {
        experience = configuration;
    }

    public void setLoginAccountOptionButton(LoginAccountOption option) {
        accountOption = option;
    }

    /**
     * Only the buttons color is kept, and it is used for the sign-in button. The header and theme
     * colors are ignored here, where the real SDK applies them to its own screens.
     */
    public void setBrandingColors(int buttons, int header, int theme) {
        brandingColor = buttons;
    }

    /** Checks the keys and answers the config listeners on the main thread. */
    public void setConfig(String hostKey, String teamName, boolean useNewAccountManager) {
        this.hostKey = hostKey;
        this.teamName = teamName;
        final boolean valid = !TextUtils.isEmpty(hostKey) && experience != null && !TextUtils.isEmpty(experience.apiKey);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (PresenceSdkConfigListener listener : new ArrayList<>(configListeners)) {
                if (valid) listener.onPresenceSdkConfigSuccessful();
                else listener.onPresenceSdkConfigFailed("host key or API key missing");
            }
        });
    }

    public void start(FragmentActivity activity, int containerId, PresenceInternalLoginListener listener) {
        startListener = listener;
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, new LoginFragment()).commitAllowingStateLoss();
    }

    public void logOut() {
        TokenManager.getInstance(context).clear();
        for (PresenceInternalLoginListener listener : listeners()) {
            listener.onLogoutSuccessful(BackendName.ARCHTICS);
            listener.onLogoutAllSuccessful();
        }
    }

    /**
     * Any non-empty email and password sign in without asking a service, unlike the real SDK,
     * which checks them against its account service. The token is a random UUID, and the first
     * name is the part of the email before "@".
     */
    void login(String email, String password) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            for (PresenceInternalLoginListener listener : listeners()) listener.onLoginFailed(BackendName.ARCHTICS, "email and password required");
            return;
        }
        String token = UUID.randomUUID().toString();
        TokenManager.getInstance(context).setAccessToken(BackendName.ARCHTICS, token);
        UserInfoManager.MemberInfo member = UserInfoManager.newMemberInfo(email, email.split("@")[0], email);
        for (PresenceInternalLoginListener listener : listeners()) {
            listener.onLoginSuccessful(BackendName.ARCHTICS, token);
            listener.onMemberUpdated(BackendName.ARCHTICS, member);
            listener.onLoginAllCompleted();
        }
    }

    private Set<PresenceInternalLoginListener> listeners() {
        Set<PresenceInternalLoginListener> all = new LinkedHashSet<>(TmxLoginNotifier.getInstance().getListeners());
        if (startListener != null) all.add(startListener);
        return all;
    }

    /** The SDK's sign-in screen (or, when signed in, its account line). */
    public static class LoginFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            PresenceSDK sdk = getPresenceSDK(inflater.getContext());
            LinearLayout root = new LinearLayout(inflater.getContext());
            root.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(inflater.getContext());
            root.addView(title);
            if (sdk.isLoggedIn()) {
                title.setText("Signed in to " + sdk.teamName + " tickets");
                return root;
            }
            title.setText("Sign in to " + sdk.teamName + " tickets");
            EditText email = new EditText(inflater.getContext());
            email.setHint("Email");
            EditText password = new EditText(inflater.getContext());
            password.setHint("Password");
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Button signIn = new Button(inflater.getContext());
            signIn.setText("Sign in");
            signIn.setTextColor(Color.WHITE);
            signIn.setBackgroundColor(sdk.brandingColor);
            signIn.setOnClickListener(v -> sdk.login(email.getText().toString(), password.getText().toString()));
            TextView option = new TextView(inflater.getContext());
            option.setText(sdk.accountOption == LoginAccountOption.CREATE_ACCOUNT ? "Create account" : "Forgot password?");
            root.addView(email);
            root.addView(password);
            root.addView(signIn);
            root.addView(option);
            return root;
        }
    }
}
