/*
 * Runs DataProcessor on Robolectric's application context to check its preference round trip:
 * unset keys give the default, and written values are seen by a second instance. deletePrefs
 * removes one key and leaves the rest, and clearAllPrefs removes everything.
 */
package com.miderix.accountmanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataProcessorTest {

    @Test
    public void storesDeletesAndClearsPreferences() {
        DataProcessor dataProcessor = new DataProcessor(RuntimeEnvironment.getApplication());
        assertEquals(-1, dataProcessor.getInt("count", -1));
        dataProcessor.setInt("count", 3);
        dataProcessor.setString("name", "Alice");
        assertEquals(3, dataProcessor.getInt("count", -1));
        // A new instance reads the name back, so values live in shared storage rather than in the
        // object that wrote them.
        assertEquals("Alice", new DataProcessor(RuntimeEnvironment.getApplication()).getString("name", ""));

        dataProcessor.deletePrefs("count");
        assertEquals(-1, dataProcessor.getInt("count", -1));
        assertEquals("Alice", dataProcessor.getString("name", ""));

        dataProcessor.clearAllPrefs();
        assertEquals("", dataProcessor.getString("name", ""));
    }
}
