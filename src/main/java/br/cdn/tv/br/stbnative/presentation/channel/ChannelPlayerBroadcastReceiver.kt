package br.cdn.tv.br.stbnative.presentation.channel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

/** Receives the CHANNEL_PLAYER broadcast of every key the activity sees. */
class ChannelPlayerBroadcastReceiver : BroadcastReceiver() {
    /**
     * Only the latest broadcast's key code is kept.
     */
    var lastKeyCode = 0

    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing intent or KEY_CODE extra records 0.
        lastKeyCode = intent?.getIntExtra("KEY_CODE", 0) ?: 0
        Log.d("CHANNEL_PLAYER", "key $lastKeyCode")
    }
}
