package app.network.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.junit.Test;

/**
 * The retry interceptor tries reads again after an IOException and sends anything else once; the
 * response cache lives in its own folder.
 */
public class CacheModuleTest {

    private final Interceptor retry = new CacheModule().provideCacheDir();

    /** A chain whose proceed fails with an IOException the first failures times, then answers 200. */
    private static final class FlakyChain implements Interceptor.Chain {
        private final Request request;
        private int failures;
        int calls;

        FlakyChain(Request request, int failures) {
            this.request = request;
            this.failures = failures;
        }

        @Override public Request request() { return request; }

        @Override public Response proceed(Request request) throws IOException {
            calls++;
            if (failures-- > 0) throw new IOException("connection reset " + calls);
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").build();
        }

        @Override public Connection connection() { return null; }
        @Override public Call call() { return null; }
        @Override public int connectTimeoutMillis() { return 0; }
        @Override public Interceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) { return this; }
        @Override public int readTimeoutMillis() { return 0; }
        @Override public Interceptor.Chain withReadTimeout(int timeout, TimeUnit unit) { return this; }
        @Override public int writeTimeoutMillis() { return 0; }
        @Override public Interceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) { return this; }
    }

    private static Request get() {
        return new Request.Builder().url("http://localhost:8080/users/me/tasks").build();
    }

    private static Request post() {
        return new Request.Builder().url("http://localhost:8080/teams/1/boards")
                .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
    }

    @Test
    public void readIsTriedAgainAfterIoFailures() throws IOException {
        FlakyChain chain = new FlakyChain(get(), 2);

        Response response = retry.intercept(chain);

        assertEquals(200, response.code());
        assertEquals(3, chain.calls);
    }

    @Test
    public void readGivesUpAfterThreeAttempts() {
        FlakyChain chain = new FlakyChain(get(), 5);
        try {
            retry.intercept(chain);
            fail("the last IOException is passed on");
        } catch (IOException e) {
            assertEquals("connection reset 3", e.getMessage());
        }
        assertEquals(3, chain.calls);
    }

    @Test
    public void writeIsSentOnce() {
        FlakyChain chain = new FlakyChain(post(), 1);
        try {
            retry.intercept(chain);
            fail("a failed POST is not repeated");
        } catch (IOException e) {
            assertEquals("connection reset 1", e.getMessage());
        }
        assertEquals(1, chain.calls);
    }

    @Test
    public void cacheUsesItsOwnFolder() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "cache-module-test");

        Cache cache = new CacheModule().provideFileCache(dir);

        assertEquals(new File(dir, "http"), cache.directory());
        assertEquals(10L * 1024 * 1024, cache.maxSize());
    }
}
