// Stand-in for the ticketing SDK's (Presence SDK) login callbacks. No registry serves the SDK.
package com.dranotix.presencesdk.login;

public interface PresenceInternalLoginListener {
    void onLoginWindowDidDisplay(TMLoginApi.BackendName backendName);

    void onLoginSuccessful(TMLoginApi.BackendName backendName, String accessToken);

    void onRefreshTokenFailed(TMLoginApi.BackendName backendName);

    void onLoginCancelled(TMLoginApi.BackendName backendName);

    void onLoginFailed(TMLoginApi.BackendName backendName, String error);

    void onLoginMethodUsed(TMLoginApi.BackendName backendName, TMLoginApi.LoginMethod method);

    void onLoginForgotPasswordClicked(TMLoginApi.BackendName backendName);

    void onTokenRefreshed(TMLoginApi.BackendName backendName, String accessToken);

    void onCacheCleared();

    void onMemberUpdated(TMLoginApi.BackendName backendName, UserInfoManager.MemberInfo memberInfo);

    void onLogoutAllSuccessful();

    void onLogoutSuccessful(TMLoginApi.BackendName backendName);

    void onLogoutFailed(TMLoginApi.BackendName backendName, String error);

    void onLoginAllCompleted();
}
