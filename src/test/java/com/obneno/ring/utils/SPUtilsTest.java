/*
 * Round-trips one value of each type through SPUtils.put and SPUtils.get on the Robolectric
 * application context.
 */
package com.obneno.ring.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {

    @Test
    public void returnsTheStoredValueWithTheTypeOfTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        SPUtils.put(context, "b", true);
        SPUtils.put(context, "i", 7);
        SPUtils.put(context, "l", 1508313636000L);
        SPUtils.put(context, "f", 36.6f);
        SPUtils.put(context, "s", "AA:BB");
        SPUtils.put(context, "d", 1.5d);

        // Each default matches the type of the stored value: 0L for the long, 0f for the float, ""
        // for the string.
        assertEquals(Boolean.TRUE, SPUtils.get(context, "b", false));
        assertEquals(7, SPUtils.get(context, "i", 0));
        assertEquals(1508313636000L, SPUtils.get(context, "l", 0L));
        assertEquals(36.6f, SPUtils.get(context, "f", 0f));
        assertEquals("AA:BB", SPUtils.get(context, "s", ""));
        // A double is stored as its text.
        assertEquals("1.5", SPUtils.get(context, "d", ""));
        // An absent key gives the default.
        assertEquals(0, SPUtils.get(context, "absent", 0));
    }
}
