package app.network.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import java.io.IOException;
import me.galmevan.core.network.model.response.ErrorResponse;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * The one ApiException that callers know as ApiException, NetworkException and RetrofitException:
 * its kind under each name callers read it by, and the server's error model parsed from the body.
 * Retrofit picks its Android platform from android.os.Build, hence the Robolectric runner.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiExceptionTest {

    private final Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("http://localhost:8080/")
            .addConverterFactory(MoshiConverterFactory.create(new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build()))
            .build();

    @Test
    public void httpErrorCarriesKindAndErrorModel() {
        Response<Object> response = Response.error(422, ResponseBody.create(MediaType.parse("application/json"),
                "{\"error\":{\"code\":39,\"message\":\"member is the last admin\"}}"));

        ApiException e = ApiException.Factory.createHttpError("http://localhost:8080/teams/1", response, retrofit);

        assertSame(ApiException.Kind.HTTP, e.getKind());
        assertSame(ApiException.Kind.HTTP, e.getType());
        assertSame(ApiException.Kind.HTTP, e.errorType());
        assertSame(ApiException.Kind.HTTP, e.getErrorType());
        assertSame(ApiException.ErrorType.INSTANCE.getHTTP(), e.getKind());
        assertEquals("422 Response.error()", e.getMessage());
        ErrorResponse.ErrorModel model = e.getErrorModel();
        assertEquals(39, model.getCode());
        assertEquals("member is the last admin", model.getMessage());
        assertSame(model, e.errorModel());
    }

    @Test
    public void networkErrorHasNoErrorModel() {
        IOException cause = new IOException("connection reset");

        ApiException e = ApiException.Factory.createNetworkError(cause);

        assertSame(ApiException.Kind.NETWORK, e.getKind());
        assertSame(ApiException.ErrorType.INSTANCE.getNETWORK(), e.getErrorType());
        assertSame(cause, e.getCause());
        assertNull(e.getErrorModel());
    }

    @Test
    public void otherFailuresAreUnexpected() {
        ApiException e = ApiException.Factory.createUnexpectedError(new IllegalStateException("bad body"));

        assertSame(ApiException.Kind.UNEXPECTED, e.getType());
        assertNull(e.errorModel());
    }
}
