/*
 * Turns a finished ApiRequest into an analytics CustomEvent named after its API method with digits
 * masked, carrying round-trip time, success and attempt count; a request with no method name
 * yields null.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.crashlytics.android.answers.CustomEvent;

public class ApiEventFactory {

  public static CustomEvent toCustomEvent(@NonNull ApiRequest request) {
    CustomEvent customEvent = null;
    String methodName = request.getApiMethod();
    if (methodName != null) {
      // Each digit run becomes one "#", so calls that differ only by id share one event name, e.g.
      // "user/42/photo/7" becomes "user/#/photo/#".
      methodName = methodName.replaceAll("\\d+", "#");
      customEvent = new CustomEvent("API Method: " + methodName);
      // A negative elapsed value leaves the round-trip attribute off the event.
      if (request.getElapsed() >= 0) {
        customEvent.putCustomAttribute("Round-trip (ms)", request.getElapsed());
      }
      customEvent.putCustomAttribute("Success", String.valueOf(request.wasSuccessful()));
      customEvent.putCustomAttribute("Retries", request.getAttemptCount());
    }
    return customEvent;
  }
}
