/*
 * Turns the "errors" array of a JSON response body into a NorneRaException by passing each error
 * string to the registered ErrorHandler objects. Handlers are kept in insertion order and are
 * consulted for every error. A handler that throws stops all further dispatch, and its exception
 * is returned with the whole body attached as extras.
 */
package com.nornera.android.core.exception;

import android.util.Log;

import com.nornera.android.core.Environment;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorHandlerManager {

  private static final String logTag = ErrorHandlerManager.class.getSimpleName();

  private final List<ErrorHandler> handlers = new ArrayList<>();

  public void addErrorHandler(ErrorHandler errorHandler) {
    handlers.add(errorHandler);
  }


  /**
   * Returns null when the body has no "errors" key or the array is empty. If "errors" is present
   * but is not an array, getJSONArray throws JSONException. When no handler throws, the result is
   * a generic exception built from the first error only.
   */
  public NorneRaException responseHandler(JSONObject jsonResponseBody) throws JSONException {
    if (jsonResponseBody.has("errors")) {
      //Handle errors.
      JSONArray errors = jsonResponseBody.getJSONArray("errors");

      if (Environment.isCommunicationDebug()) {
        Log.d(logTag, "Response errors: " + errors);
      }

      if (errors.length() > 0) {
        try {
          for (int i = 0; i < errors.length(); i++) {
            dispatchToHandlers(errors.getString(i));
          }
        } catch (NorneRaException e) {
          // The thrown exception carries the full response body, so callers can read fields beyond
          // the error strings.
          e.setExtras(jsonResponseBody);
          return e;
        }

        return new NorneRaException("Request error: " + errors.getString(0));
      }
    }

    return null;
  }

  private void dispatchToHandlers(String response) throws
      NorneRaException {

    // Only the text before the first '#' is used, so "auth.token.expired#details" becomes
    // "auth.token.expired". Its first dot-separated token, "auth", is the routing key. A message
    // that is empty or made only of dots has no token, so nextToken throws NoSuchElementException
    // to the caller.
    String[] errorMessage = response.split("#", 2);
    String message = errorMessage[0];

    String firstTokenKey;
    StringTokenizer st = new StringTokenizer(message, ".");
    firstTokenKey = st.nextToken();

    // Every matching handler runs, not just the first. Each receives the full message rather than
    // just the key.
    for (ErrorHandler handler : handlers) {
      if (handler.shouldHandler(firstTokenKey)) {
        handler.handle(message);
      }
    }
  }
}
