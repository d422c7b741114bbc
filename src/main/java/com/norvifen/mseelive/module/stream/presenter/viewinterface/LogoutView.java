package com.norvifen.mseelive.module.stream.presenter.viewinterface;

/**
 * Told how the IM/AV logout ended.
 */
public interface LogoutView {

    /**
     * IM logout succeeded; the AV context is stopped.
     */
    void LogoutSucc();

    /**
     * IM logout failed; the AV context is stopped anyway.
     */
    void LogoutFail();
}
