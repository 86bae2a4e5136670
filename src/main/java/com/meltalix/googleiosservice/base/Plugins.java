/*
 * Lets a host call a service plug-in by method name and receive its later results as JSON strings
 * through one listener; subclasses that need mActivity rely on init having run with an Activity.
 */
package com.meltalix.googleiosservice.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of every service plug-in: the host creates one, registers its listener, calls init and then
 * invoke; a plug-in reports each later outcome through _handlerCallback.
 */
public abstract class Plugins {
    /** Receives each callback of the plug-in: its params as JSON, with "code" and "msg" put in. */
    public interface Listener {
        void onCallback(String result);
    }

    protected Activity mActivity;
    private Listener mListener;

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void init(Context context) {
        // Any other Context leaves mActivity unchanged, which is null on a fresh instance.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    public abstract String invoke(String methodName, JSONObject params);

    public void onActivityResult(int request, int response, Intent intent) {
    }

    /**
     * Writes code and msg into the caller's own params, replacing any keys of those names; with no
     * listener set, the result is dropped.
     */
    protected void _handlerCallback(JSONObject params, int code, String msg) {
        try {
            params.put("code", code);
            params.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.onCallback(params.toString());
        }
    }
}
