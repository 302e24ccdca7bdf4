package com.nornera.android.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Holder;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Api class used for getting various network resources
 */
public class RequestApi
{
  private static final String TAG = Logger.makeTag(RequestApi.class);

  private static final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();

  /**
   * Request a bitmap image from an url
   *
   * @param context the context for the request
   * @param url the url for the image
   * @param requestListener response listener
   * @return the request that has been created
   */
  public static Request requestBitmap(Context context, String url, RequestListener<Bitmap> requestListener)
  {
    // With no explicit key the url itself is the cache key, so the same url always hits the same
    // cache entry.
    return getInstance(context).requestBitmap(url, requestListener, url, null);
  }

  /**
   * Request a bitmap image from an url
   *
   * @param context the context for the request
   * @param url the url for the image
   * @param requestListener response listener
   * @param cacheKey the key used for caching the response
   * @return the request that has been created
   */
  public static Request requestBitmap(Context context, String url, RequestListener<Bitmap> requestListener, String cacheKey)
  {
    return getInstance(context).requestBitmap(url, requestListener, cacheKey, null);
  }

  /**
   * Request a bitmap image from an url
   *
   * @param context the context for the request
   * @param url the url for the image
   * @param requestListener response listener
   * @return the request that has been created
   */
  public static Request requestBitmap(Context context, String url, RequestListener<Bitmap> requestListener, String cacheKey, AuthenticationToken authenticationToken)
  {
    return getInstance(context).requestBitmap(url, requestListener, cacheKey, authenticationToken);
  }

  /**
   * Request bitmap from url. Will set headers and will cache.
   *
   * @param url url
   * @param requestListener response listener
   * @return request
   */
  public Request requestBitmap(String url, RequestListener<Bitmap> requestListener, final String cacheKey, final AuthenticationToken authenticationToken)
  {
    // Bitmap downloads go through the thread-limited executor, unlike html and register requests,
    // which use executeAsync.
    return Request.get(Communication.executeWithThreadLimit(new SimpleHttpRequestBuilder<Bitmap>(errorHandlerManager)
    {
      @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
      @Override
      public Bitmap convert(byte[] data)
          throws Throwable
      {
        return decodeBitmap(data);
      }

      @Override
      public HttpRequestParams build()
          throws Throwable
      {
        // Validation runs inside build(), so a null or empty url or a rejected token is raised
        // from the request rather than from this call.
        Validator.notNullNorEmpty(url, "url");
        if (authenticationToken != null)
        {
          Validator.tokenAccess(authenticationToken);
        }
        HttpRequestParams params = new HttpRequestParams(AppContext.get(), url);
        params.setHeaders(HttpUtils.getHeaderGroupForAnything());
        params.setCacheConfig(new CacheConfig(cacheKey, CacheConfig.Type.DEFAULT));
        return params;
      }

      @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
      public Bitmap decodeBitmap(byte[] data)
          throws Throwable
      {
        if (data != null)
        {
          Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
          // A bitmap that decodes to zero bytes is treated the same as a failed decode and raised
          // as an API exception.
          if (bm == null || bm.getByteCount() == 0)
          {
            throw new NorneRaAPIException("The bitmap could not be decoded for url " + url);
          }
          else
          {
            return bm;
          }
        }
        else
        {
          throw new NorneRaAPIException("Null response for image request at url " + url);
        }
      }

      @Override
      public AuthRequestBuilder<?> getAuthenticationBuilder()
      {
        // Only requests given a token get an authentication builder; otherwise null means the
        // request is sent without authentication.
        return authenticationToken != null ? Communication.getBaseAuthenticationBuilder(
            AppContext.get(), authenticationToken) : null;
      }

    }, requestListener));
  }

  /**
   * Request an html document as a String from an url
   *
   * @param context the context for the request
   * @param url the url for the html
   * @param requestListener response listener
   * @return the request that has been created
   */
  public static Request requestHtml(Context context, String url, RequestListener<String> requestListener)
  {
    return getInstance(context).requestHtml(url, requestListener);
  }

  /**
   * Request Html from url
   *
   * @param url url
   * @return request
   */
  public Request requestHtml(String url, RequestListener<String> requestListener)
  {
    return Request.get(
        Communication.executeAsync(new SimpleHttpRequestBuilder<String>(errorHandlerManager)
        {
          @Override
          public String convert(byte[] data)
              throws Throwable
          {
            return decodeHtml(data);
          }

          @Override
          public HttpRequestParams build()
              throws Throwable
          {
            Validator.notNullNorEmpty(url, "url");
            HttpRequestParams params = new HttpRequestParams(AppContext.get(), url);
            params.setHeaders(HttpUtils.getHeaderGroupForHtml(AppContext.get()));
            // Html responses are cached under their url.
            params.setCacheConfig(new CacheConfig(url, CacheConfig.Type.DEFAULT));
            return params;
          }

          public String decodeHtml(byte[] input)
              throws Throwable
          {
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return new String(input, "UTF-8");
          }
        }, requestListener));
  }

  /**
   * Register a single url.
   *
   * @param context the context for the request
   * @param url the url that is needed for the request
   * @param requestListener response listener
   * @return the request that has been made
   */
  public static Request registerUrl(Context context, String url, RequestListener<Void> requestListener)
  {
    return getInstance(context).registerUrl(url, requestListener);
  }

  /**
   * Register url
   *
   * @param url url to register.
   * @return triggered request
   */
  public Request registerUrl(String url, RequestListener<Void> requestListener)
  {
    // Register requests send no extra headers or cache settings, and the response body is
    // discarded.
    return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder<Void>(errorHandlerManager)
    {
      @Override
      public Void convert(byte[] data)
          throws Throwable
      {
        return decodeVoid(data);
      }

      @Override
      public HttpRequestParams build()
          throws Throwable
      {
        Validator.notNull(url, "Register url");
        return new HttpRequestParams(AppContext.get(), url);
      }

      public Void decodeVoid(byte[] data)
          throws Throwable
      {
        return null;
      }
    }, requestListener));
  }

  /**
   * Register multiple urls
   *
   * @param context the context for the request
   * @param urls collection of urls
   * @param requestListener response listener
   * @return triggered requests
   */
  public static List<Request> registerUrls(Context context, Collection<String> urls, RequestListener<Void> requestListener)
  {
    return getInstance(context).registerUrlsInternal(urls, requestListener);
  }

  /**
   * Register multiple urls.
   *
   * @param urls collection of urls to register.
   * @return all triggered requests
   */
  private List<Request> registerUrlsInternal(Collection<String> urls, final RequestListener<Void> requestListener)
  {
    // Every url counts one pending request; the listener is called once, by whichever callback
    // brings the count to zero.
    final AtomicInteger pendingCount = new AtomicInteger(urls.size());
    final Holder<NorneRaException> errorHolder = new Holder<>();
    List<Request> list = new ArrayList<>();
    // Network access is checked once, before the loop; when it is missing the listener gets a
    // single failure, no requests are made and the returned list is empty.
    if (!NetworkAccessTools.isNetworkAvailable(AppContext.get()))
    {
      ThreadPool.execute(new Runnable()
      {
        @Override
        public void run()
        {
          if (requestListener != null)
          {
            requestListener.onRequestFailed(new NetworkUnavailableException());
          }
        }
      });
    }
    else
    {
      // An empty collection makes no requests and never calls the listener.
      for (final String s : urls)
      {
        Request request = Request.get(Communication.executeAsync(new HttpRequestBuilder<Void>(errorHandlerManager)
        {
          @Override
          public Void convert(byte[] data)
              throws Throwable
          {
            return decodeVoid(data);
          }

          @Override
          public HttpRequestParams build()
              throws Throwable
          {
            Validator.notNull(s, "Register url");
            return new HttpRequestParams(AppContext.get(), s);
          }

          public Void decodeVoid(byte[] data)
              throws Throwable
          {
            return null;
          }
        }, new RequestListener<Void>()
        {
          @Override
          public void onRequestFinished(Void aVoid)
          {
            handleFinished(aVoid);
          }

          public void handleFinished(Void aVoid)
          {
            // With a null listener the counter is never decremented, since nobody is waiting for
            // the outcome.
            if (requestListener != null)
            {
              if (pendingCount.decrementAndGet() == 0)
              {
                // When the last request to finish succeeds, the outcome depends on earlier
                // failures. For example, with 3 urls where the first fails and the other two
                // succeed, the third completion finds the stored error and reports a failure.
                NorneRaException error = errorHolder.get();
                if (error == null)
                {
                  requestListener.onRequestFinished(null);
                }
                else
                {
                  requestListener.onRequestFailed(error);
                }
              }
            }
          }

          @Override
          public void onRequestFailed(final NorneRaException e)
          {
            if (requestListener != null)
            {
              // Only the most recent failure is kept, so one later failure replaces an earlier
              // one.
              errorHolder.set(e);
              if (pendingCount.decrementAndGet() == 0)
              {
                // When the last request to finish fails, its own error is reported.
                requestListener.onRequestFailed(e);
              }
            }
          }
        }));
        list.add(request);
      }
    }
    return list;
  }

  @AccessedByTests
  private static RequestApi instance;

  /**
   * The context is used only when the first instance is created; later contexts passed here are
   * ignored.
   */
  public static synchronized RequestApi getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new RequestApi(context);
    }
    return instance;
  }

  public RequestApi(Context context)
  {
    super();
    // Sets the shared application context that every request builder reads through
    // AppContext.get().
    AppContext.set(context);
  }

  /**
   * For testing only.
   */
  @VisibleForTesting
  public static void reset()
  {
    // Clears the singleton so that the next getInstance call builds a new instance and sets the
    // context again.
    RequestApi.instance = null;
  }


}
