/*
 * Static helpers that get a request builder from the shared RequestFactory, chain flags and
 * parameters onto it, execute it and return the response string. setRestClient must be called
 * before any helper, because every one dereferences restClient. The post helpers start from
 * createRequest and the get helpers from createServerRequest. Subclasses such as the auth and
 * payment calls go through these helpers rather than restClient directly.
 */
package unnamed;

public class RestCalls {
  public static String serviceName = "skoutrest";

  /**
   * Shared by every subclass through static access and null until setRestClient runs.
   */
  protected static RequestFactory restClient;

  public static void setRestClient(RequestFactory restClient) {
    RestCalls.restClient = restClient;
  }

  /**
   * Callers pass params as a flat key, value, key, value sequence, e.g. ("email", email).
   */
  public static String postRequest(String path, boolean useSession, String... params) {
    return restClient.createRequest(path, useSession)
                     .setParams(params).execute();
  }

  public static String securePostRequest(String path, boolean useSession, String... params) {
    return restClient.createRequest(path, useSession)
                     .setSecure(true)
                     .setParams(params).execute();
  }

  /**
   * setSingleAttempt runs after createRequest, applying singleAttempt after the
   * useSession argument.
   */
  public static String securePostRequestWithFlag(String path, boolean useSession, boolean singleAttempt, String... params) {
    return restClient.createRequest(path, useSession)
                     .setSecure(true)
                     .setParams(params)
                     .setSingleAttempt(singleAttempt)
                     .execute();
  }

  /**
   * Delegates with singleAttempt false to the createServerRequest path, which never calls setSecure.
   */
  public static String getRequest(String path, boolean useSession, String... params) {
    return getRequestWithFlag(path, useSession, false, params);
  }

  public static String getRequestWithFlag(String path, boolean useSession, 
                                                    boolean singleAttempt, 
                                                    String... params) {
    return restClient.createServerRequest(path, useSession)
                     .setSingleAttempt(singleAttempt)
                     .setParams(params).execute();
  }
}
