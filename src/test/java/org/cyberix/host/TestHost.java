/*
 * Shared test plumbing: a static initialiser starts Weld and the persistence factory the first
 * time any test uses the class. After that, every helper goes through CDI lookups, Persistence's
 * current entity manager and its transactions. The HTTP server is started lazily by baseUrl and
 * reused by every later get and post.
 */
package org.cyberix.host;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.Callable;

import javax.enterprise.inject.spi.CDI;
import javax.persistence.EntityManager;

import org.jboss.weld.environment.se.Weld;

/**
 * The container and database shared by the tests (database ve_test, see pom.xml); REST calls go to
 * Host.serve on a free port.
 */
public final class TestHost {

    private static String baseUrl;

    static {
        // Runs once per JVM, so every test class shares the same container and persistence
        // factory.
        new Weld().initialize();
        Persistence.factory();
    }

    private TestHost() {
    }

    public static <T> T bean(Class<T> type) {
        return CDI.current().select(type).get();
    }

    public static <T> T inTransaction(Callable<T> work) throws Exception {
        return Persistence.inTransaction(work);
    }

    /** Persists the entities in one transaction and returns the first. */
    public static <T> T persist(T first, Object... others) throws Exception {
        // All entities go into one transaction; returning the first lets callers read its
        // generated id straight away.
        return inTransaction(() -> {
            em().persist(first);
            for (Object other : others) {
                em().persist(other);
            }
            return first;
        });
    }

    public static EntityManager em() {
        return Persistence.current();
    }

    public static void sql(String statement) throws Exception {
        inTransaction(() -> em().createNativeQuery(statement).executeUpdate());
    }

    /**
     * Synchronized so two first callers start only one server; port 0 asks for a free port, and
     * the port actually bound is read back from the address.
     */
    public static synchronized String baseUrl() {
        if (baseUrl == null) {
            baseUrl = "http://localhost:" + Host.serve(0).getAddress().getPort() + "/api/rest";
        }
        return baseUrl;
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(baseUrl() + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> post(String path, String json) throws Exception {
        // Same as get, but posts the JSON text with a JSON content type.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(baseUrl() + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.ofString());
    }
}
