package com.meltara.zh.sdk.im.logic.white;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.meltara.zh.sdk.im.api.user.model.IUser;
import com.meltara.zh.sdk.im.logic.black.service.api.model.ZHUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.meltara.zhaohu.godseye.GodsEye;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * GodsEye delivers a published ZHUser through the first commit's generated _Angel_ZHUser and
 * _Prophet_UserUpdateObv: to the observation of that user's id, on the Main mode its actor names,
 * and no more once the observer is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class ObserverDeliveryTest {

    @Test
    public void deliversToTheWatchedIdOnTheMainLooperUntilRemoved() {
        List<String> got = new ArrayList<>();
        UserManagerImpl.UserUpdateObv obv = new UserManagerImpl.UserUpdateObv(
                GodsEye.global().watch(GodsEye.focusOn(new ZHUser(7))).assignTo(null));
        obv.setObserver((IUser user) -> got.add(user.getName() + "@" + Thread.currentThread().getName()));

        GodsEye.global().publish(GodsEye.possessOn(new ZHUser(8, "other", "")));
        GodsEye.global().publish(GodsEye.possessOn(new ZHUser(7, "seven", "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
        assertEquals("seven@" + Looper.getMainLooper().getThread().getName(), got.get(0));

        obv.setObserver(null);
        GodsEye.global().publish(GodsEye.possessOn(new ZHUser(7, "again", "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }
}
