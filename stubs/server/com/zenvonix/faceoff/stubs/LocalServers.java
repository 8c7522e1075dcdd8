/*
 * Stand-in for the remote servers the library posts to at fixed https://*.example hosts. One
 * HTTPS server (okhttp's mockwebserver) per port on the host table's address (127.0.0.1) answers every host: the test JVM
 * maps the host names here (-Djdk.net.hosts.file) and trusts the certificate authority that this
 * class makes and writes to javax.net.ssl.trustStore. Each route computes its answer from the
 * request; a test may queue its own answer for a path with answerNext.
 */
package com.zenvonix.faceoff.stubs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import okhttp3.MultipartReader;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONException;
import org.json.JSONObject;

public final class LocalServers extends Dispatcher {
  /** The ports the code names: 443 for plain https URLs, and the two partner ports. */
  private static final int[] PORTS = {443, 2053, 2083};
  private static LocalServers instance;

  /** Every request served, in order, so that a test can see what reached which server. */
  public final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<>());
  private final Map<String, ConcurrentLinkedQueue<MockResponse>> queued = new ConcurrentHashMap<>();
  private final Map<String, String> rooms = new HashMap<>();
  private final List<MockWebServer> servers = new ArrayList<>();

  /** Starts the servers once for this JVM and returns them; later calls clear what a test left. */
  public static synchronized LocalServers start() throws IOException {
    if (instance == null) {
      instance = new LocalServers();
      instance.listen();
    }
    instance.requests.clear();
    instance.queued.clear();
    return instance;
  }

  /** The next request for this path gets the given answer instead of the route's own. */
  public void answerNext(String path, MockResponse response) {
    queued.computeIfAbsent(path, p -> new ConcurrentLinkedQueue<>()).add(response);
  }

  /** The requests served so far for this path. */
  public List<RecordedRequest> requestsTo(String path) {
    List<RecordedRequest> found = new ArrayList<>();
    synchronized (requests) {
      for (RecordedRequest request : requests) {
        if (path.equals(request.getRequestUrl().encodedPath())) found.add(request);
      }
    }
    return found;
  }

  private void listen() throws IOException {
    HeldCertificate authority = new HeldCertificate.Builder().certificateAuthority(0)
        .commonName("Faceoff test authority").build();
    HeldCertificate.Builder server = new HeldCertificate.Builder().signedBy(authority)
        .commonName("localhost").addSubjectAlternativeName("localhost");
    String address = "127.0.0.1";
    for (String[] entry : hostTable()) {
      address = entry[0];
      for (int i = 1; i < entry.length; i++) server.addSubjectAlternativeName(entry[i]);
    }
    HandshakeCertificates certificates = new HandshakeCertificates.Builder()
        .heldCertificate(server.build(), authority.certificate()).build();
    writeTrustStore(authority);
    for (int port : PORTS) {
      MockWebServer web = new MockWebServer();
      web.useHttps(certificates.sslSocketFactory(), false);
      web.setDispatcher(this);
      web.start(InetAddress.getByName(address), port);
      servers.add(web);
    }
  }

  /** The entries (address, then names) of the test JVM's host table. */
  private static List<String[]> hostTable() throws IOException {
    List<String[]> entries = new ArrayList<>();
    String table = System.getProperty("jdk.net.hosts.file");
    if (table == null) return entries;
    for (String line : java.nio.file.Files.readAllLines(java.nio.file.Paths.get(table))) {
      String entry = line.replaceAll("#.*", "").trim();
      if (!entry.isEmpty()) entries.add(entry.split("\\s+"));
    }
    return entries;
  }

  private static void writeTrustStore(HeldCertificate authority) throws IOException {
    String path = System.getProperty("javax.net.ssl.trustStore");
    if (path == null) return;
    char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
    try (OutputStream out = new FileOutputStream(path)) {
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(null, null);
      store.setCertificateEntry("faceoff-test-authority", authority.certificate());
      store.store(out, password);
    } catch (Exception e) {
      throw new IOException("cannot write the test trust store " + path, e);
    }
  }

  @Override
  public MockResponse dispatch(RecordedRequest request) {
    requests.add(request);
    String path = request.getRequestUrl().encodedPath();
    ConcurrentLinkedQueue<MockResponse> answers = queued.get(path);
    MockResponse answer = answers == null ? null : answers.poll();
    if (answer != null) return answer;
    try {
      switch (path) {
        case "/api/v1.0/Call/Connect":
          return connectCall(request);
        case "/api/v1.0/Biometrics/Enroll":
          return enroll(request);
        case "/api/v1.0/Biometrics/Identify":
          return identify(request);
        case "/connect/token":
          return issueToken(request);
        case "/api/v1.0/Biometrics/Verify":
          return verifyCitizen(request);
        case "/api/v1.0/Analytics":
          analytics.add(request.getBody().clone().readUtf8());
          return new MockResponse();
        case "/spoof-reloaded":
          return spoofReloaded(request);
        default:
          return new MockResponse().setResponseCode(404);
      }
    } catch (JSONException | IOException e) {
      return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
    }
  }

  /** Call server: opens a new room for the posted user name. */
  private synchronized MockResponse connectCall(RecordedRequest request) throws JSONException {
    String userName = jsonBody(request).optString("userName");
    if (userName.isEmpty()) return new MockResponse().setResponseCode(400);
    String roomId = Integer.toString(100000 + rooms.size());
    rooms.put(roomId, userName);
    return json(new JSONObject().put("url", "https://rooms.callcenter.example/r/" + roomId));
  }

  private static JSONObject jsonBody(RecordedRequest request) throws JSONException {
    return new JSONObject(request.getBody().clone().readUtf8());
  }

  /** The parts of a multipart body; a body without a boundary is an IOException (400). */
  private static MultipartReader multipart(RecordedRequest request) throws IOException {
    okhttp3.MediaType type = okhttp3.MediaType.parse(String.valueOf(request.getHeader("Content-Type")));
    String boundary = type == null ? null : type.parameter("boundary");
    if (boundary == null) throw new IOException("no multipart boundary");
    return new MultipartReader(request.getBody().clone(), boundary);
  }

  private static MockResponse json(JSONObject body) {
    return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
  }

  /** Biometrics server: the enrolled citizens (number -> name and templates by finger index). */
  private final Map<String, String> citizenNames = new ConcurrentHashMap<>();
  private final Map<String, Map<String, String>> citizenTemplates = new java.util.LinkedHashMap<>();
  /** NADRA: the tokens issued so far. Analytics: the batches received. */
  private final List<String> tokens = Collections.synchronizedList(new ArrayList<>());
  public final List<String> analytics = Collections.synchronizedList(new ArrayList<>());

  private static Map<String, String> templates(JSONObject body) throws JSONException {
    Map<String, String> byIndex = new HashMap<>();
    org.json.JSONArray fingerprints = body.getJSONArray("fingerprints");
    for (int i = 0; i < fingerprints.length(); i++) {
      JSONObject finger = fingerprints.getJSONObject(i);
      byIndex.put(finger.getString("index"), finger.getString("template"));
    }
    return byIndex;
  }

  /** Biometrics server: stores the posted templates under the citizen number, with the name. */
  private synchronized MockResponse enroll(RecordedRequest request) throws JSONException {
    JSONObject body = jsonBody(request);
    String number = body.optString("citizenNumber"), name = body.optString("citizenName");
    Map<String, String> byIndex = templates(body);
    if (number.isEmpty() || name.isEmpty() || byIndex.isEmpty()) return new MockResponse().setResponseCode(400);
    citizenNames.put(number, name);
    citizenTemplates.remove(number);
    citizenTemplates.put(number, byIndex);
    return json(new JSONObject().put("citizenNumber", number));
  }

  /** Biometrics server: the last enrolled citizen whose templates match every posted finger, else 404. */
  private synchronized MockResponse identify(RecordedRequest request) throws JSONException {
    Map<String, String> byIndex = templates(jsonBody(request));
    List<Map.Entry<String, Map<String, String>>> citizens = new ArrayList<>(citizenTemplates.entrySet());
    Collections.reverse(citizens);
    for (Map.Entry<String, Map<String, String>> citizen : citizens) {
      if (!byIndex.isEmpty() && citizen.getValue().entrySet().containsAll(byIndex.entrySet())) {
        return json(new JSONObject().put("citizenName", citizenNames.get(citizen.getKey()))
            .put("citizenNumber", citizen.getKey()));
      }
    }
    return new MockResponse().setResponseCode(404);
  }

  /** NADRA token endpoint: client credentials form; a token only for a non-empty id and secret. */
  private MockResponse issueToken(RecordedRequest request) throws IOException, JSONException {
    Map<String, String> form = new HashMap<>();
    try (MultipartReader reader = multipart(request)) {
      for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
        String disposition = String.valueOf(part.headers().get("Content-Disposition"));
        form.put(disposition.replaceAll(".*name=\"([^\"]*)\".*", "$1"), part.body().readUtf8());
      }
    }
    if (!"client_credentials".equals(form.get("grant_type")) || form.getOrDefault("client_id", "").isEmpty()
        || form.getOrDefault("client_secret", "").isEmpty()) {
      return new MockResponse().setResponseCode(400).setBody("{\"error\":\"invalid_client\"}");
    }
    String token = java.util.UUID.randomUUID().toString();
    tokens.add(token);
    return json(new JSONObject().put("access_token", token).put("token_type", "Bearer").put("expires_in", 3600));
  }

  /**
   * NADRA verification (middleware): a bearer token, when sent, must be one the token endpoint
   * issued; answers code "100" with the person's data for a citizen it knows (those enrolled),
   * "101" otherwise.
   */
  private MockResponse verifyCitizen(RecordedRequest request) throws JSONException {
    String authorization = request.getHeader("Authorization");
    if (authorization != null && !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
      return new MockResponse().setResponseCode(401);
    }
    JSONObject body = jsonBody(request);
    if (templates(body).isEmpty()) return new MockResponse().setResponseCode(400);
    String name = citizenNames.get(body.optString("citizenNumber"));
    if (name == null) {
      return json(new JSONObject().put("middlewareResponseCode", "101")
          .put("middlewareResponseDescription", "Citizen number not found"));
    }
    JSONObject person = new JSONObject().put("name", name);
    return json(new JSONObject().put("middlewareResponseCode", "100")
        .put("middlewareResponseDescription", "Verified")
        .put("nadraResponse", new JSONObject().put("responseData", new JSONObject().put("personData", person))));
  }

  /** The number of selfies the liveness server expects in one request. */
  private static final int SELFIES = 3;

  /**
   * Liveness server: judges the multipart "images" parts. Each must be a decodable PNG, else
   * prediction 3 with a message; the wrong number of them gives 3 as well. Selfies that are all
   * the same picture are a still image held to the camera: prediction 2. Otherwise 1, with a
   * session token made from the images under "image".
   */
  private MockResponse spoofReloaded(RecordedRequest request) throws JSONException {
    List<java.awt.image.BufferedImage> images = new ArrayList<>();
    java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
    try (MultipartReader reader = multipart(request)) {
      for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
        if (!String.valueOf(part.headers().get("Content-Disposition")).contains("name=\"images\"")) continue;
        byte[] bytes = part.body().readByteArray();
        java.awt.image.BufferedImage image = bytes.length > 8 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G'
            ? javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes)) : null;
        if (image == null) return json(new JSONObject().put("prediction", 3).put("message", "Image " + images.size() + " is not a PNG"));
        images.add(image);
        all.write(bytes, 0, bytes.length);
      }
    } catch (IOException | RuntimeException e) {
      return new MockResponse().setResponseCode(400).setBody(String.valueOf(e.getMessage()));
    }
    if (images.size() != SELFIES) return json(new JSONObject().put("prediction", 3).put("message", "Expected " + SELFIES + " selfies, got " + images.size()));
    boolean still = true;
    for (java.awt.image.BufferedImage image : images) still &= java.util.Arrays.equals(pixels(images.get(0)), pixels(image));
    if (still) return json(new JSONObject().put("prediction", 2));
    return json(new JSONObject().put("prediction", 1).put("image", java.util.UUID.nameUUIDFromBytes(all.toByteArray()).toString()));
  }

  private static int[] pixels(java.awt.image.BufferedImage image) {
    return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
  }
}
