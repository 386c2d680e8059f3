package com.elvovia.ad;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test gets a fresh fixture: the stand-in server with the default ad list. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestCase {
    protected AdFixture f;

    @Before
    public void createFixture() throws Exception {
        f = new AdFixture();
    }

    @After
    public void closeFixture() {
        f.close();
    }
}
