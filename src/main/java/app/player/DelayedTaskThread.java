package app.player;

import java.util.Date;

import kotlin.jvm.functions.Function0;

/**
 * Background thread: type 0 refreshes a PlayerFragment token shortly before expiry, any other type
 * runs the payload as a Function0.
 */
public final class DelayedTaskThread extends Thread {
    public final int taskType;
    public final Object taskPayload;

    public DelayedTaskThread(Object payload, int type) {
        super();
        this.taskType = type;
        this.taskPayload = payload;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                PlayerFragment playerFragment = (PlayerFragment) this.taskPayload;
                try {
                    String token = playerFragment.token;
                    long expireTime = playerFragment.expireTime;
                    Date now = PlayerFragment.now();
                    // Waits 80% of the time left until expiry, then posts the task if no newer one was scheduled.
                    long time = (long) ((expireTime - now.getTime()) * 0.8d);
                    playerFragment.lastEventTime = now.getTime() + ((long) (time * 0.8d));
                    // The whole delay is slept, however long; an already expired token gives a
                    // negative time, and the refresh is posted at once.
                    Thread.sleep(Math.max(time, 0L));
                    // Posts nothing if the fragment has stopped.
                    if (PlayerFragment.now().getTime() > playerFragment.lastEventTime && playerFragment.started) {
                        playerFragment.requireActivity().runOnUiThread(new IndexedRunnable(19, playerFragment, token));
                    }
                    return;
                } catch (Exception e) {
                    System.err.println(e);
                    return;
                }
            default:
                ((Function0) this.taskPayload).invoke();
                return;
        }
    }
}
