package com.dalnetor;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.dalnetor.Activities.SplashActivity;
import com.dalnetor.Activities.WelcomeActivity;

import java.time.Duration;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensWelcomeAfterTwoSecondsWithoutSavedCode() {
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        started(splash, WelcomeActivity.class);
    }
}
