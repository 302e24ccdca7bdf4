package in.ubee.api.communication;

import com.nornera.android.core.communication.requests.HttpRequest;

/**
 * Represents the {@link HttpRequest} objects which encapsulate an http request that might be canceled during the execution
 * of the request.
 */
public final class Request {

  private HttpRequest request;

  /**
   * Instances are created only through get(), which may wrap a null request.
   */
  private Request(HttpRequest request) {
    this.request = request;
  }

  /**
   * Cancels the wrapped request, if there is one.
   */
  public void cancel() {
    if (request != null) {
      request.cancel();
    }
  }

  public static Request get(HttpRequest request) {
    return new Request(request);
  }

  /**
   * Returns a boolean value representing if the message is no longer being processed by communication.
   *
   * @return true if the message has been fully processed by communication and false otherwise.
   */
  public boolean isTerminated() {
    // Unlike cancel(), this and isCanceled() do not check for null and throw if the wrapped
    // request is null.
    return !request.isRunning();
  }

  /**
   * Returns a boolean value representing if the message has been canceled.
   *
   * @return true if the message has been canceled or false instead.
   */
  public boolean isCanceled() {
    return request.isCanceled();
  }
}
