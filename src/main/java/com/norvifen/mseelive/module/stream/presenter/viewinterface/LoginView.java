package com.norvifen.mseelive.module.stream.presenter.viewinterface;

/**
 * Told how the IM/AV login ended.
 */
public interface LoginView {

    /**
     * IM login succeeded and the AV context was asked to start.
     */
    void LoginSucc();

    /**
     * IM login failed; the AV context was not started.
     */
    void LoginFail();
}
