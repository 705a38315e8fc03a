package com.oblatec.gw2.wvw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.oblatec.gw2.wvw.activity.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

  @Test
  public void launcherActivityInflatesItsLayout() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof WvwApplication);
    assertNotNull(WvwApplication.get(RuntimeEnvironment.getApplication()).component().gw2Api());
    LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
    assertNotNull(activity.findViewById(R.id.actionbar));
  }
}
