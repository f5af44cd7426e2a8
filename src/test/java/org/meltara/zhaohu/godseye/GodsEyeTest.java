package org.meltara.zhaohu.godseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meltara.zhaohu.godseye.annotation.Observer;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Robolectric only because WatchingInfo keeps its handlers in an android.util.SparseArray.
 */
@RunWith(RobolectricTestRunner.class)
public class GodsEyeTest {

    static class Ping {
        final String text;

        Ping(String text) {
            this.text = text;
        }
    }

    @Observer("PingReceiver")
    static class PingReceiver {
        final BlockingQueue<String> got = new LinkedBlockingQueue<String>();

        void onPing(Ping ping) {
            got.add(ping.text + "@" + Thread.currentThread().getName());
        }
    }

    @Test
    public void deliversOnTheActorsModeUntilRemoved() throws Exception {
        GodsEye eye = new GodsEye();
        PingReceiver first = new PingReceiver();
        IWatching watching = eye.watch(GodsEye.focusOn(Ping.class)).assignTo(first);

        eye.publish(GodsEye.possessOn(new Ping("a")));
        String got = first.got.poll(5, TimeUnit.SECONDS);
        assertTrue(got, got.startsWith("a@GodsEye-Background-"));

        // Background is one thread in order, so once second has "b", first would have it too.
        watching.assignTo(null);
        PingReceiver second = new PingReceiver();
        eye.watch(GodsEye.focusOn(Ping.class)).assignTo(second);
        eye.publish(new Ping("b"));
        assertTrue(second.got.poll(5, TimeUnit.SECONDS).startsWith("b@"));
        assertNull(first.got.poll());
    }
}

/**
 * Found by name: package of PingReceiver + "._Prophet_" + its Observer value.
 */
final class _Prophet_PingReceiver implements _Prophet {

    private static final _Actor<GodsEyeTest.PingReceiver, GodsEyeTest.Ping> actor =
            new _Actor<GodsEyeTest.PingReceiver, GodsEyeTest.Ping>() {
                public Class<?> observeType() {
                    return GodsEyeTest.Ping.class;
                }

                public int[] observedActions() {
                    return new int[]{_Shadow.ACTION_FINAL, WatchMode.Background.value()};
                }

                public void act(GodsEyeTest.PingReceiver receiver, GodsEyeTest.Ping ping, int actionId, Object[] data) {
                    if (actionId == _Shadow.ACTION_FINAL) {
                        receiver.onPing(ping);
                    }
                }
            };

    public _Actor[] getActors() {
        return new _Actor[]{actor};
    }
}
