package io.dravoza.dna.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.ValueCallback;
import io.dravoza.dna.core.binary.store.BinaryDataStore;
import io.dravoza.dna.core.binary.store.ChunkPool;
import io.dravoza.dna.core.js.CallExecutor;
import io.dravoza.dna.core.js.JavaScriptInterpreter;
import java.util.ArrayList;
import java.util.List;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.Dispatchers;
import okhttp3.OkHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Every request the script makes gets an answer, a failure included. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class HttpRequestInteractorTest {

  private final List<String> calls = new ArrayList<>();
  /**
   * Only execute does anything here: it keeps the call string in order. The other members return
   * null or do nothing, since this path does not use them.
   */
  private final CallExecutor callExecutor = new CallExecutor() {
    @Override public void execute(String call) { calls.add(call); }
    @Override public Object executeString(String call, Continuation<? super String> continuation) { return null; }
    @Override public void postString(String call, ValueCallback<String> resultCallback) {}
    @Override public void register(JavaScriptInterpreter javaScriptInterpreter) {}
    @Override public void close() {}
  };

  @Test
  public void unparseableUrlIsAnsweredAsUnsuccessful() {
    ChunkPool chunkPool = new ChunkPool(4);
    // Dispatchers.getUnconfined() starts the work on the calling thread, so the answer is already
    // recorded when getBinaryData returns and no waiting is needed.
    HttpRequestInteractor interactor = new HttpRequestInteractor(new OkHttpClient(),
        new HttpRequestHandler(callExecutor), new BinaryDataStore(chunkPool), new RequestFactory(),
        Dispatchers.getUnconfined(), chunkPool);

    // "not a url" is not a valid HTTP URL, so the request never goes out. The script must get
    // exactly one unsuccessfulResponse call carrying status 502.
    interactor.getBinaryData("request-1", "not a url", "");

    assertEquals(1, calls.size());
    assertTrue(calls.get(0).startsWith("Panama.unsuccessfulResponse(") && calls.get(0).contains(",502,"));
  }
}
