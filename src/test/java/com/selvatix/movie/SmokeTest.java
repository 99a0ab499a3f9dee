package com.selvatix.movie;

import static org.junit.Assert.*;

import android.app.Activity;
import com.selvatix.movie.activity.SplashActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void splash() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Activity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(a.findViewById(android.R.id.content));
    }
}
