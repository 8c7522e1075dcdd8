/*
 * Checks that TelemetryClient keeps a batch the analytics server refused, sends it again together
 * with the next event, and clears the cached licence on a 403. The test observes state only from
 * outside: the Telemetries key in the PREF shared preferences, the faceoff_license secure
 * preference, the recorded requests and the client's connection pool.
 */
package com.zenvonix.faceoff.fingerprint.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvonix.faceoff.fingerprint.FingerprintScannerActivityTest;
import com.zenvonix.faceoff.fingerprint.SecureStorage.SecurePreferences;
import com.zenvonix.faceoff.liveness.SecureStorage.SecureStorageProvider;
import com.zenvonix.faceoff.stubs.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TelemetryClientTest {
  private static final String ANALYTICS = "/api/v1.0/Analytics";

  /**
   * Polls up to 100 times at 50 ms, about 5 seconds, because sending has not finished when track
   * returns.
   */
  static void await(Callable<Boolean> condition) throws Exception {
    for (int i = 0; i < 100; i++) {
      if (condition.call()) return;
      Thread.sleep(50);
    }
    fail("condition not reached");
  }

  @Test
  public void unsentBatchIsResentWithTheNextEventAndA403ClearsTheCachedLicence() throws Exception {
    LocalServers servers = LocalServers.start();
    FingerprintScannerActivityTest.host(true, true, true);
    Context app = RuntimeEnvironment.getApplication();
    // The singleton is reset so getInstance builds a client for this test's application.
    ReflectionHelpers.setStaticField(TelemetryClient.class, "instance", null);
    TelemetryClient client = TelemetryClient.getInstance(app);
    final SharedPreferences prefs = app.getSharedPreferences("PREF", Context.MODE_PRIVATE);

    // One 500 answer is queued: the first batch fails and is stored under Telemetries. The second
    // event's send then succeeds, and the key is removed.
    servers.answerNext(ANALYTICS, new MockResponse().setResponseCode(500).setBody("busy"));
    client.track(new TelemetryEvent("first", "202", "{}"));
    await(() -> prefs.contains("Telemetries"));
    client.track(new TelemetryEvent("second", "202", "{}"));
    await(() -> !prefs.contains("Telemetries"));
    List<RecordedRequest> sent = servers.requestsTo(ANALYTICS);
    String batch = sent.get(sent.size() - 1).getBody().readUtf8();
    assertTrue(batch, batch.contains("\"first\"") && batch.contains("\"second\""));

    Robolectric.setupContentProvider(SecureStorageProvider.class);
    SecurePreferences.put("faceoff_license", "cached");
    servers.answerNext(ANALYTICS, new MockResponse().setResponseCode(403).setBody("forbidden"));
    client.track(new TelemetryEvent("third", "202", "{}"));
    // After a 403, the cached licence is gone and the failed batch is not kept.
    await(() -> SecurePreferences.get("faceoff_license", null) == null);
    assertTrue(!prefs.contains("Telemetries"));
    // Every answer was closed, so no connection is still held by a finished call.
    ConnectionPool pool = ((OkHttpClient) ReflectionHelpers.getField(client, "httpClient")).connectionPool();
    // A pool whose idle count equals its total count has no connection in use.
    assertEquals(pool.connectionCount(), pool.idleConnectionCount());
  }
}
