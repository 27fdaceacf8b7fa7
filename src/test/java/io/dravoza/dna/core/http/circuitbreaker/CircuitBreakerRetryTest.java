/*
 * Runs executeHttpRequest against a local HTTP server that answers 503 a set number of times
 * before answering 200. Each test passes a list of delays and a response block. The block throws a
 * retryable exception or a plain one for a non-200 code, and each test counts how many requests
 * reached the server. That count shows how many attempts each kind of failure gets: one first try
 * plus at most one per delay for retryable failures, and a single try for the others.
 */
package io.dravoza.dna.core.http.circuitbreaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.BuildersKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** executeHttpRequest (OkHttp sees Android here, hence Robolectric): retryable failures are retried once per delay, others are not. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class CircuitBreakerRetryTest {

  private HttpServer server;
  private final AtomicInteger requests = new AtomicInteger();
  /**
   * Volatile because the server's handler thread reads it while the test thread sets it.
   */
  private volatile int failuresBeforeSuccess;
  private Request request;

  @Before
  public void startServer() throws IOException {
    // Port 0 on the loopback address lets the system pick a free port, which the request URL then
    // reads back.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      // The counter increments before the comparison, so with failuresBeforeSuccess = 2 requests 1
      // and 2 get 503 and request 3 gets 200.
      boolean fail = requests.incrementAndGet() <= failuresBeforeSuccess;
      byte[] body = "zone-a".getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(fail ? 503 : 200, body.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    });
    server.start();
    request = new Request.Builder()
        .url("http://127.0.0.1:" + server.getAddress().getPort() + "/router/az").build();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  @SuppressWarnings("unchecked")
  private ExecutionResult<String> execute(boolean retryable, Long... delays) throws InterruptedException {
    OkHttpClient client = new OkHttpClient();
    // runBlocking holds the test thread until the suspending call completes; from Java its result
    // is an Object, hence the unchecked cast.
    return (ExecutionResult<String>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) ->
        CircuitBreakersKt.executeHttpRequest(client, SequencesKt.asSequence(Arrays.asList(delays).iterator()), request,
            (Response response) -> {
              if (response.code() != 200) {
                if (retryable) throw CircuitBreakerRetryTest.<RuntimeException>sneaky(new UnexpectedResponseCodeException("unexpected", response.toString()));
                throw new IllegalStateException(response.toString());
              }
              try {
                return response.body().string();
              } catch (IOException e) {
                throw new RuntimeException(e);
              }
            }, continuation));
  }

  // The block is Kotlin code's: it may throw the checked exceptions Kotlin does not declare.
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> E sneaky(Throwable throwable) throws E {
    // The cast to the type parameter is unchecked, so the compiler accepts throwing any Throwable
    // without a throws clause for a checked type.
    throw (E) throwable;
  }

  @Test
  public void retriesUntilTheServerAnswers() throws InterruptedException {
    failuresBeforeSuccess = 2;

    // Two failures and three delays: 503, wait, 503, wait, 200, so the body arrives on the third
    // request and one delay is left unused.
    ExecutionResult<String> result = execute(true, 1L, 1L, 1L);

    assertEquals("zone-a", result.getOrNull$androidtv());
    assertEquals(3, requests.get());
  }

  @Test
  public void givesUpWhenTheDelaysRunOut() throws InterruptedException {
    failuresBeforeSuccess = 10;

    // Two delays allow three attempts and all three get 503. The result wraps the last
    // UnexpectedResponseCodeException in RetryExhaustedException.
    ExecutionResult<String> result = execute(true, 1L, 1L);

    assertTrue(result.exceptionOrNull$androidtv() instanceof RetryExhaustedException);
    assertTrue(result.exceptionOrNull$androidtv().getCause() instanceof UnexpectedResponseCodeException);
    assertEquals(3, requests.get());
  }

  @Test
  public void doesNotRetryOtherFailures() throws InterruptedException {
    failuresBeforeSuccess = 10;

    // An exception not meant for retry ends the call after the first request and comes back
    // unwrapped, with no value.
    ExecutionResult<String> result = execute(false, 1L, 1L);

    assertTrue(result.exceptionOrNull$androidtv() instanceof IllegalStateException);
    assertNull(result.getOrNull$androidtv());
    assertEquals(1, requests.get());
  }
}
