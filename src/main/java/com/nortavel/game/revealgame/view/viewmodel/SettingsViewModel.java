/*
 * Holds the settings screen's username and the outcome of a rename. init takes the name stream
 * from the repository. changeName hands the new value, together with the success and error
 * holders, to the repository. The screen reads those holders through the getters.
 */
package com.nortavel.game.revealgame.view.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.nortavel.game.revealgame.view.repository.UserNameRepository;

public class SettingsViewModel extends ViewModel {

    private LiveData<String> username;
    private MutableLiveData<String> usernameChangeError;
    private MutableLiveData<Boolean> usernameChangeSuccess;

    private UserNameRepository userNameRepository;

    public SettingsViewModel() {
        usernameChangeError = new MutableLiveData<>();
        usernameChangeSuccess = new MutableLiveData<>();

        userNameRepository = new UserNameRepository();
    }

    /**
     * Has no guard, so every call replaces username with a fresh stream from the repository.
     */
    public void init() {
        this.username = userNameRepository.getName();
    }

    public LiveData<String> getUsername() {
        return username;
    }

    public LiveData<String> getEditNameError() {
        return usernameChangeError;
    }

    public MutableLiveData<Boolean> getUsernameChangeSuccess() {
        return usernameChangeSuccess;
    }

    public void refreshUserName() {
        this.userNameRepository.refreshName();
    }

    public void changeName(String value) {
        this.userNameRepository.changeName(value, usernameChangeSuccess, usernameChangeError);
    }

    /**
     * changeName passes whichever instance the field holds when it is called. A rename after this
     * call therefore uses the new, empty holder.
     */
    public void cleanError() {
        usernameChangeError = new MutableLiveData<>();
    }

    public void cleanSuccess() {
        usernameChangeSuccess = new MutableLiveData<>();
    }



}
