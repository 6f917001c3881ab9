/*
 * Tests of rules the dashboard rests on, below or beside its views: how profile request failures
 * are shown, when LimitRepository reports a change in available games, and how DateUtil counts
 * days. useService builds a UserService on an OkHttp client that adds the test's token to every
 * request and can answer GET /me with a chosen failure. It writes that service into
 * MyApplication's private "userService" field by reflection, so the screen and the repositories
 * then use it. settle waits until that client has no running calls and then runs the main looper,
 * so that the callbacks have been delivered before the asserts.
 */
package com.nortavel.game.revealgame.view;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Pair;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nortavel.game.revealgame.AppHost;
import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.R;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.service.MusicService;
import com.nortavel.game.revealgame.util.DateUtil;
import com.nortavel.game.revealgame.view.archcomponents.EventLiveData;
import com.nortavel.game.revealgame.view.repository.LimitRepository;
import com.nortavel.game.revealgame.web.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static com.nortavel.game.revealgame.view.DashboardActivityTest.texts;
import static com.nortavel.game.revealgame.view.DashboardActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the dashboard rests on. */
@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.bindable(MusicService.class);
    }

    @Test
    public void profileErrorCodes() throws Exception {
        // The Android id and the service's token are the same, and -1 makes the /me call fail as
        // if there were no network.
        AppHost.setAndroidId("rules-errors");
        useService("rules-errors", -1);
        ActivityController<DashboardActivity> c = Robolectric.buildActivity(DashboardActivity.class).setup();
        // The failing profile request shows the "internet_problem_dialog" dialog.
        until(() -> c.get().getSupportFragmentManager().findFragmentByTag("internet_problem_dialog") != null);
        // the system recreates the screen under the dialog: the old dialog closes, the new screen asks again
        c.recreate();
        DashboardActivity a = c.get();
        // Waiting for the dialog itself, not only the fragment, is needed before its button can be
        // reached.
        until(() -> a.getSupportFragmentManager().findFragmentByTag("internet_problem_dialog") != null
                && ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("internet_problem_dialog")).getDialog() != null);
        AlertDialog noNetwork = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager()
                .findFragmentByTag("internet_problem_dialog")).getDialog();
        // The answer is switched to 404 before retry is pressed; the retry then shows "Bad
        // request", and the name stays INVISIBLE because no profile was loaded.
        useService("rules-errors", 404);
        noNetwork.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> texts(a).contains("Bad request"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.name_text).getVisibility());

        // A restart asks for the profile again; a 500 answer is shown as "Error: 500".
        useService("rules-errors", 500);
        c.pause().stop().restart().resume();
        until(() -> texts(a).contains("Error: 500"));

        // With 0, the /me call passes through to the server, and the profile loads.
        useService("rules-errors", 0);
        c.pause().stop().restart().resume();
        until(() -> a.findViewById(R.id.name_text).getVisibility() == View.VISIBLE);
    }

    @Test
    public void limitDeltaOnlyWhenTheCountChanged() throws Exception {
        // Registering and asking /me/limit once stores a limit of available games for this token
        // on the server.
        DashboardActivityTest.register("rules-limit");
        DashboardActivityTest.http("POST", "/me/limit", "rules-limit", null);
        OkHttpClient client = useService("rules-limit", 0);
        LimitRepository limits = new LimitRepository();
        EventLiveData<Pair<Integer, Integer>> delta = new EventLiveData<>(), daily = new EventLiveData<>();
        // The user carries 3 games, the same as the stored limit, so neither the delta nor the
        // daily event is set.
        limits.getUserLimit(new Gson().fromJson("{\"id\":\"x\",\"available_games\":3}", User.class));
        limits.limitActialize(delta, daily);
        settle(client);
        assertNull(delta.getValue());
        assertNull(daily.getValue());

        // The user now carries 1 game while the server holds 3, so both events get the pair (1,
        // 3).
        limits.getUserLimit(new Gson().fromJson("{\"id\":\"x\",\"available_games\":1}", User.class));
        limits.limitActialize(delta, daily);
        settle(client);
        assertEquals(Pair.create(1, 3), delta.getValue());
        assertEquals(Pair.create(1, 3), daily.getValue());

        // extra games before any stored limit: the answer's count is the old one too
        new LimitRepository().limitAddExtra(delta);
        settle(client);
        assertEquals(delta.getValue().second, delta.getValue().first);
        assertEquals(Pair.create(1, 3), daily.getValue());

        // an unknown token: the server's error carries no limit, and nothing changes
        Pair<Integer, Integer> last = delta.getValue();
        client = useService("rules-limit-unknown", 0);
        limits.limitActialize(delta, daily);
        limits.limitAddExtra(delta);
        settle(client);
        assertEquals(last, delta.getValue());
        assertEquals(Pair.create(1, 3), daily.getValue());
    }

    @Test
    public void dayDifferenceCountsCalendarDays() throws Exception {
        // A fixed pattern with Locale.ROOT, so parsing does not depend on the machine's locale.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        // Days are counted by calendar date, not in 24-hour blocks. Nearly 24 hours on one date
        // gives 0, and two seconds across midnight give 1.
        assertEquals(0, DateUtil.getDaysDiff(f.parse("2024-03-05 00:00:01"), f.parse("2024-03-05 23:59:59")));
        assertEquals(1, DateUtil.getDaysDiff(f.parse("2024-03-05 23:59:59"), f.parse("2024-03-06 00:00:01")));
        // Across a month end with a 29th day in between, the result is 2 although the times are
        // only 44 hours apart.
        assertEquals(2, DateUtil.getDaysDiff(f.parse("2024-02-28 12:00:00"), f.parse("2024-03-01 08:00:00")));
        // An end date before the start date gives a negative result.
        assertTrue(DateUtil.getDaysDiff(f.parse("2024-03-06 08:00:00"), f.parse("2024-03-05 08:00:00")) < 0);
    }

    /**
     * The app's service, on the stand-in with this token; GET /me answered with the given code
     * instead (-1: no network), or by the stand-in for 0.
     */
    static OkHttpClient useService(String token, int meCode) throws Exception {
        // Every request gets the token header. With code 0, or on any path but /me, the request
        // goes out unchanged.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request().newBuilder().header("token", token).build();
            if (meCode == 0 || !request.url().encodedPath().equals("/me")) return chain.proceed(request);
            // A negative code sends the /me request to another local port, so the call fails the
            // way a lost connection does.
            if (meCode < 0) return chain.proceed(request.newBuilder().url("http://127.0.0.1:1/me").build());
            // A positive code is answered without touching the network: a response with that code,
            // say 404, message "Error" and the JSON body "{}".
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(meCode).message("Error")
                    .body(ResponseBody.create(MediaType.parse("application/json"), "{}")).build();
        }).build();
        // The service points at the local server on the app's port, and its Gson reads dates in
        // the same "yyyy-MM-dd HH:mm:ss" form.
        UserService service = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + MyApplication.port + "/").client(client)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
                .build().create(UserService.class);
        // The field is private, so it is opened by reflection; each later call to the app's user
        // service goes through this client.
        Field field = MyApplication.class.getDeclaredField("userService");
        field.setAccessible(true);
        field.set(MyApplication.getInstance(), service);
        // The client is returned so that settle() can watch its dispatcher.
        return client;
    }

    /** Waits until the client's calls are answered and their callbacks have run. */
    static void settle(OkHttpClient client) throws Exception {
        // runningCallsCount() falls to 0 once each answer is back; the 10 ms of looper time then
        // run the callbacks posted to the main thread.
        until(() -> client.dispatcher().runningCallsCount() == 0);
        DashboardActivityTest.idle(10);
    }
}
