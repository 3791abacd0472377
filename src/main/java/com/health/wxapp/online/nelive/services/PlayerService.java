/*
 * Keeps a lecture's on-demand player playing while the lecture room is in the background: the
 * room starts it, hands it the player when it stops, and stops it when the player is released.
 */
package com.health.wxapp.online.nelive.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.netease.neliveplayer.playerkit.sdk.VodPlayer;

public class PlayerService extends Service {
    private static VodPlayer mediaPlayer;

    public static void intentToStart(Context context) {
        context.startService(new Intent(context, PlayerService.class));
    }

    public static void intentToStop(Context context) {
        context.stopService(new Intent(context, PlayerService.class));
    }

    public static void setMediaPlayer(VodPlayer player) {
        mediaPlayer = player;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer = null;
    }
}
