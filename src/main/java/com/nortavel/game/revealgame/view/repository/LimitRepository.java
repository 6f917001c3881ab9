package com.nortavel.game.revealgame.view.repository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.util.Pair;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.model.Limit;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.model.mapper.UserToLimit;
import com.nortavel.game.revealgame.view.archcomponents.EventLiveData;
import com.nortavel.game.revealgame.web.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the limit handed out by getUserLimit, so later server updates can be compared against it.
 */
public class LimitRepository {
    MutableLiveData<Limit> data;

    /**
     * Replaces the shared LiveData on every call, so later updates reach only the most recently
     * returned instance.
     */
    public LiveData<Limit> getUserLimit(User user) {
        data = new MutableLiveData<>();
        data.setValue(UserToLimit.getLimit(user));

        return data;
    }

    public void limitActialize(EventLiveData<Pair<Integer, Integer>> limitDelta, EventLiveData<Pair<Integer, Integer>> dailyGamesInfo) {
        getWebService().actualizeLimit().enqueue(new Callback<Limit>() {
            @Override
            public void onResponse(Call<Limit> call, Response<Limit> response) {
                // An error status carries no limit.
                if (!response.isSuccessful())
                    return;
                if (data == null)
                    data = new MutableLiveData<>();

                // The new count is written into the stored Limit object without setValue, so
                // observers of data get no new emission from this.
                Pair<Integer, Integer> limitData = getValue(data, response.body());
                // Events fire only when the count changed. For example, (3, 5) fires and (4, 4)
                // does not. The Integers are boxed, so equals is used rather than ==.
                if (!limitData.first.equals(limitData.second)) {
                    limitDelta.setEventValue(limitData);
                    dailyGamesInfo.setEventValue(limitData);
                }
            }

            @Override
            public void onFailure(Call<Limit> call, Throwable t) {
            }
        });
    }

    /**
     * Set available game from response, return delta value.
     *
     * @param old  Field with old value
     * @param newL Limit object obtains from response.
     *
     * @return Pair of old and new availible games values.
     */
    private Pair<Integer, Integer> getValue(MutableLiveData<Limit> old, Limit newL) {
        // Returns (before, after). For example, a stored count of 3 and a response of 5 give (3,
        // 5), and the stored Limit then holds 5.
        // Without a limit from getUserLimit, the response's limit is stored and counts as the old one.
        if (data.getValue() == null)
            data.setValue(newL);
        int startVal = data.getValue().getAvailable_games();
        int endVal = newL.getAvailable_games();
        data.getValue().setAvailable_games(endVal);
        return new Pair<>(startVal, endVal);
    }

    /**
     * Unlike limitActialize, the delta event here always fires, even when the count is unchanged.
     */
    public void limitAddExtra(EventLiveData<Pair<Integer, Integer>> limitDelta) {
        getWebService().addExtraToLimit().enqueue(new Callback<Limit>() {
            @Override
            public void onResponse(Call<Limit> call, Response<Limit> response) {
                // An error status carries no limit.
                if (!response.isSuccessful())
                    return;
                if (data == null)
                    data = new MutableLiveData<>();

                Pair<Integer, Integer> limitData = getValue(data, response.body());
                limitDelta.setEventValue(limitData);
            }

            @Override
            public void onFailure(Call<Limit> call, Throwable t) {
            }
        });
    }

    public UserService getWebService() {
        return MyApplication.getUserService();
    }
}
