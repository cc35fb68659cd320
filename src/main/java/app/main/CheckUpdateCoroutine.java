/*
 * Fetches an update descriptor from the configured base URL and sends the viewer to the login
 * screen when the request fails or returns a non-success status. Each run goes through invoke,
 * which makes a fresh instance with create and calls invokeSuspend. That body reads
 * activity.config, makes a blocking OkHttp call and parses a non-null body as UpdateConfig XML. It
 * then wraps the outcome in a ResourceSuccessError, whose status picks the final branch. The body
 * never suspends, so invoke either returns Unit or throws.
 */
package app.main;

import android.os.Environment;
import android.util.Log;

import br.cdn.tv.br.stbnative.presentation.MainActivity;
import br.cdn.tv.br.stbnative.utils.Config;
import br.cdn.tv.br.stbnative.utils.ResourceSuccessError;
import br.cdn.tv.br.stbnative.utils.Status;
import br.cdn.tv.br.stbnative.utils.config.PropertiesEnum;

import java.io.IOException;
import java.io.StringReader;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.simpleframework.xml.core.Persister;

import update.UpdateConfig;

public final class CheckUpdateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public CheckUpdateCoroutine(MainActivity activity, Continuation completion) {
        super(2, completion);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object obj, Continuation completion) {
        // Each start gets its own instance bound to the given continuation, sharing only the
        // captured activity.
        return new CheckUpdateCoroutine(this.activity, completion);
    }

    @Override
    public final Object invoke(Object obj, Object completion) {
        return ((CheckUpdateCoroutine) create((CoroutineScope) obj, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        // Rethrows at once if the coroutine was resumed with a failure.
        ResultKt.throwOnFailure(obj);
        Config config = activity.config;
        String baseUrl;
        // A missing config or BASE_URL leaves an empty base, so the request goes to the bare
        // relative path: the Request builder rejects it and the viewer is sent to login.
        if (config == null || (baseUrl = config.get(PropertiesEnum.BASE_URL)) == null) {
            baseUrl = "";
        }
        // The path is appended as is, so a base that ends in a slash produces a double slash
        // before apks.
        String updateUrl = baseUrl.concat("/apks/update-stb.xml");
        ResourceSuccessError resourceSuccessError;
        try {
            // A new client is built on every check, and the default user-agent header is replaced
            // by a fixed one.
            Call newCall = new OkHttpClient().newCall(new Request.Builder().url(updateUrl).removeHeader("user-agent").addHeader("User-Agent", "sampleplay-stb/1.6.1").build());
            Response execute = newCall.execute();
            // isSuccessful is true only for status codes 200 to 299; anything else, such as a 404,
            // ends as an error and leads to login.
            if (execute.isSuccessful()) {
                ResponseBody body = execute.body();
                // string() reads the whole body into memory and closes it; a null body skips
                // parsing but still counts as success.
                String string = body != null ? body.string() : null;
                if (string != null) {
                    // A malformed update descriptor is only logged; the check still counts as successful.
                    try {
                        new Persister().read(UpdateConfig.class, new StringReader(string));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                resourceSuccessError = ResourceSuccessError.Companion.success(null);
            } else {
                execute.close();
                resourceSuccessError = ResourceSuccessError.Companion.error("Erro na requisi\u00e7\u00e3o", null, null);
            }
        } catch (IOException | IllegalArgumentException e) {
            // A failed call or an address the builder rejects; any other exception escapes the
            // coroutine.
            resourceSuccessError = ResourceSuccessError.Companion.error("Erro na requisi\u00e7\u00e3o: " + e.getMessage(), null, null);
        }
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        Status status = resourceSuccessError.getStatus();
        // Only ERROR has an effect: the viewer is sent to login before the message is logged, and
        // SUCCESS or any other status finishes quietly.
        switch (status) {
            case SUCCESS:
                break;
            case ERROR:
                activity.goToLogin();
                Log.i("MainActivity", String.valueOf(resourceSuccessError.getMessage()));
                return unit;
            default:
                break;
        }
        return unit;
    }
}
