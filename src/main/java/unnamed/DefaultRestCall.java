/*
 * Server request whose inherited hooks are filled from RestCallHelper. A not-logged-in error
 * triggers a session refresh, errors are reported and finished calls are tracked. The server
 * config switches rand tokens, and app headers are added to each connection.
 */
package unnamed;

import java.net.HttpURLConnection;

public class DefaultRestCall extends ServerRequest implements RestCall {
    public DefaultRestCall(String apiMethod, boolean useSession) {
        super(apiMethod, useSession);
    }

    @Override
    protected boolean reauthenticate(String startSessionId) {
        // Returns true only if the stored session id differs from startSessionId once the refresh
        // ends.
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

    /**
     * True whenever the server config has rand tokens disabled.
     */
    @Override
    protected boolean isRandTokenDisabled() {
        return !ServerConfigManager.getCurrentConfig().isRandTokenEnabled();
    }

    @Override
    protected void configureConnection(HttpURLConnection connection) {
        RestCallHelper.addAppHeaders(connection);
    }
}
