/*
 * Lets a test stand in for the game: it holds one plug-in, keeps every callback string in the
 * order it arrived, and passes activity results on so that a sign-in answer reaches the plug-in.
 */
package com.meltalix.googleiosservice.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.meltalix.googleiosservice.googlePlay.Plugins;

import java.util.ArrayList;
import java.util.List;

/** The game's part: creates the plug-in, registers its listener, inits it and forwards activity results. */
public class HostActivity extends Activity {
    public final Plugins plugin = new Plugins();
    public final List<String> callbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before init, so a callback made during init is recorded as well.
        plugin.setListener(callbacks::add);
        plugin.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        plugin.onActivityResult(requestCode, resultCode, data);
    }
}
