package com.valmefen.fituin.network;

import com.valmefen.fituin.bean.ErrData;

/**
 * Callbacks of an ApiRequest; type is the request type given to it. A null ErrData means the
 * error was already shown to the user.
 */
public interface ListListener {
    void onNetworkRequestStart(int type);

    void onNetworkRequestResultSuccess(int type, Object result);

    void onNetworkRequestResultError(int type, ErrData err);
}
