/*
 * Feeds a dashboard with the current user, that user's games and limit, and one-shot events for
 * errors, limit changes, daily game counts and newly reached levels. init builds the streams on
 * the first call. Games and limit are switchMaps on the user, so every user emission reloads both.
 * Each loaded user also starts a background check that emits the user's level the first time that
 * level is seen.
 */
package com.nortavel.game.revealgame.view.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Transformations;
import android.arch.lifecycle.ViewModel;
import android.os.AsyncTask;
import android.util.Pair;

import com.nortavel.game.revealgame.MyApplication;
import com.nortavel.game.revealgame.database.entity.ProgressInfo;
import com.nortavel.game.revealgame.model.Game;
import com.nortavel.game.revealgame.model.Limit;
import com.nortavel.game.revealgame.model.User;
import com.nortavel.game.revealgame.util.DateUtil;
import com.nortavel.game.revealgame.view.archcomponents.EventLiveData;
import com.nortavel.game.revealgame.view.repository.GamesRepository;
import com.nortavel.game.revealgame.view.repository.LimitRepository;
import com.nortavel.game.revealgame.view.repository.MeRepository;

import java.util.Date;
import java.util.List;

public class DashboardViewModel extends ViewModel {

    private MeRepository meRepository;
    private GamesRepository gamesRepository;
    private LimitRepository limitRepository;

    /**
     * The event holders are created in the constructor, before init, and are passed to repository
     * calls. The getters return these same instances, so observers can attach at any time.
     */
    private EventLiveData<Pair<Integer, Integer>> userLimitDelta;

    private LiveData<User> userMe;
    private LiveData<List<Game>> userGames;
    private LiveData<Limit> userLimit;
    private EventLiveData<Integer> error;
    private EventLiveData<Integer> progressInfoInt;
    private EventLiveData<Pair<Integer, Integer>> dailyGamesInfo;



    public DashboardViewModel() {
        this.userLimitDelta = new EventLiveData<>();

        this.error = new EventLiveData<>();

        this.progressInfoInt = new EventLiveData<>();
        this.dailyGamesInfo = new EventLiveData<>();
        this.meRepository = new MeRepository() ;
        this.gamesRepository = new GamesRepository();
        this.limitRepository = new LimitRepository();

    }

    public void init() {
        // Only the first call builds the streams. Any later call asks the repository to reload the
        // user and reuses the streams already observed.
        if (this.userMe == null) {

            // The callback runs the level check for each user the repository delivers.
            this.userMe = meRepository.getMe(this.error, user -> setupProgresInfo(user));

            this.userGames = Transformations.switchMap(
                    this.getUserMe(),
                    user -> gamesRepository.getGames(user.getId())
            );


            this.userLimit = Transformations.switchMap(
                    this.getUserMe(),
                    user -> this.getLimit(user));

        } else {
            refreshMe();
        }
    }



    private void setupProgresInfo(User user) {
        new BackgroudDBProgressInfo().execute(user);
    }

    /**
     * Returns the repository's limit stream. It also requests a daily actualization when the user
     * has no actualization date, or when DateUtil.getDaysDiff from that date to now is above zero.
     * That request is given userLimitDelta and dailyGamesInfo.
     */
    private LiveData<Limit> getLimit(User user) {

        LiveData<Limit> limit = this.limitRepository.getUserLimit(user);

        if (user.getDate_actualized() == null )  {

            this.limitRepository.limitActialize(userLimitDelta, dailyGamesInfo);
        } else if (  DateUtil.getDaysDiff(user.getDate_actualized(), new Date()) > 0) {
            // zmiana dnia
            this.limitRepository.limitActialize(userLimitDelta, dailyGamesInfo);
        }

        return limit;
    }

    public void addExtraLimit() {
        this.limitRepository.limitAddExtra(userLimitDelta);
    }

    public void refreshGames(String userId) {
        this.gamesRepository.refreshGames(userId);
    }

    /**
     * Passes the same error holder and level-check callback as init, so a reload behaves like the
     * first load.
     */
    public void refreshMe() {
        this.meRepository.refreshMe(this.error, user -> setupProgresInfo(user));
    }



    public LiveData<User> getUserMe() {
        return userMe;
    }

    public LiveData<List<Game>> getUserGames() {
        return userGames;
    }

    public LiveData<Limit> getUserLimit() {
        return userLimit;
    }

    public EventLiveData<Pair<Integer, Integer>> getUserLimitDelta() {
        return userLimitDelta;
    }

    public EventLiveData<Integer> getError() { return this.error; }

    public EventLiveData<Pair<Integer, Integer>> getDailyGamesInfo() {
        return dailyGamesInfo;
    }


    public EventLiveData<Integer> getProgressInfoInt() {
        return progressInfoInt;
    }


    /**
     * Runs off the main thread and parses the user's level. If the progress table has no record
     * that this level was shown to this user, it inserts one and returns the level.
     */
    class BackgroudDBProgressInfo extends AsyncTask<User, Void, Integer> {

        @Override
        protected Integer doInBackground(User ... user) {
            try {

                Integer level = Integer.valueOf(user[0].getLevel());
                boolean wasShowed =  MyApplication.getDB().progressInfoDao().wasShowed(user[0].getId(), level);
                if (!wasShowed) {
                    ProgressInfo progressInfo = new ProgressInfo();
                    progressInfo.setUserId(user[0].getId());
                    progressInfo.setLevel(level);

                    MyApplication.getDB().progressInfoDao().insertAll(progressInfo);
                    return level;

                } else {
                    // A cancelled AsyncTask calls onCancelled instead of onPostExecute. So nothing
                    // is posted when the level was already shown or is not a number.
                    cancel(true);
                }

            } catch (NumberFormatException e) {
                cancel(true);
            }

            return null;

        }

        @Override
        protected void onPostExecute(Integer leven) {
            // Runs on the main thread with the level that doInBackground just recorded.
            progressInfoInt.setEventValue(leven);
        }
    }

}
