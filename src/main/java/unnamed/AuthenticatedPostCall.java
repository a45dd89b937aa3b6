/*
 * Sends a POST call and plugs RestCallHelper into the ApiRequest hooks. A not-logged-in error
 * triggers a session refresh, errors go to crash reporting, and finished calls are tracked. The
 * server config switches rand tokens, and app headers are added to every connection.
 */
package unnamed;

import java.net.HttpURLConnection;

public class AuthenticatedPostCall extends RestPostCall implements RestCall {
    public AuthenticatedPostCall(String apiMethod, boolean useSession) {
        super(apiMethod, useSession);
    }

    @Override
    protected void onBeforeConnect() {
        // Only delegates to the base no-op; RestPostCall calls it just before opening a secure
        // connection.
        super.onBeforeConnect();
    }

    @Override
    protected boolean reauthenticate(String startSessionId) {
        return RestCallHelper.refreshSession(startSessionId);
    }

    @Override
    protected void onError(Exception e) {
        RestCallHelper.reportError(e);
    }

    @Override
    protected void onFinished() {
        RestCallHelper.trackApiCall(this);
    }

    @Override
    protected boolean isRandTokenDisabled() {
        return !ServerConfigManager.getCurrentConfig().isRandTokenEnabled();
    }

    @Override
    protected void configureConnection(HttpURLConnection connection) {
        RestCallHelper.addAppHeaders(connection);
    }
}
