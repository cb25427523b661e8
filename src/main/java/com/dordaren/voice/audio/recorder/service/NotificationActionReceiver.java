/*
 * Turns notification button taps into local "activity_to_service" broadcasts whose "action" extra
 * selects pause, resume, done or cancel in the service's receiver.
 */
package com.dordaren.voice.audio.recorder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import util.PlaybackState;

public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each notification action set in MyService.setNotificationActions maps to one service
        // action string; any other action is ignored.
        if (intent.getAction().equals("audio.pause")){

            Intent locintent = new Intent("activity_to_service");
            locintent.putExtra("action", "playtopush");
            LocalBroadcastManager.getInstance(context).sendBroadcast(locintent);
            // Pause and resume also update the shared PlaybackState flag; done and cancel leave it
            // unchanged.
            PlaybackState.playing = false;
        }
        else if(intent.getAction().equals("audio.resume")){

            Intent locintent = new Intent("activity_to_service");
            locintent.putExtra("action", "pushtoplay");
            LocalBroadcastManager.getInstance(context).sendBroadcast(locintent);
            PlaybackState.playing = true;

        }

        else if(intent.getAction().equals("audio.done")){

            Intent locintent = new Intent("activity_to_service");
            locintent.putExtra("action", "donerecording");
            LocalBroadcastManager.getInstance(context).sendBroadcast(locintent);
        }

        else if(intent.getAction().equals("audio.cancel")){

            Intent locintent = new Intent("activity_to_service");
            locintent.putExtra("action", "canclerecording");
            LocalBroadcastManager.getInstance(context).sendBroadcast(locintent);
        }


    }
}
