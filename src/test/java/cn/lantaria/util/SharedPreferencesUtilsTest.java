/*
 * Writes and reads values in named preferences files through SharedPreferencesUtils. The first
 * string after the context names the file and the second names the key. Each test writes its own
 * values first, so neither depends on what the other left.
 */
package cn.lantaria.util;

import static cn.lantaria.util.SharedPreferencesUtils.*;
import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SharedPreferencesUtils stored settings. */
@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /** Strings and booleans read back. */
    @Test
    public void writesAndReadsBack() {
        assertTrue(writeDataToFile(ctx, "data", "phoneNumber", "13900000000"));
        // A second write to the same key replaces the first, and both writes report success.
        assertTrue(writeDataToFile(ctx, "data", "phoneNumber", "13911111111"));
        assertTrue(writeDataToFile(ctx, "data", "saved", true));
        assertEquals("13911111111", readStringDataFromFile(ctx, "data", "phoneNumber"));
        assertTrue(readBooleanDataFromFile(ctx, "data", "saved"));
        writeDataToFile(ctx, "data", "saved", false);
        assertFalse(readBooleanDataFromFile(ctx, "data", "saved"));
    }

    /** Null write, remove, absent key. */
    @Test
    public void nullWriteRemoveAndAbsent() {
        writeDataToFile(ctx, "data", "phoneNumber", "13900000000");
        writeDataToFile(ctx, "data", "saved", true);
        // Writing null returns false and leaves the stored value unchanged.
        assertFalse(writeDataToFile(ctx, "data", "phoneNumber", null));
        assertEquals("13900000000", readStringDataFromFile(ctx, "data", "phoneNumber"));
        removeDataFromFile(ctx, "data", "phoneNumber");
        removeDataFromFile(ctx, "data", "saved");
        assertNull(readStringDataFromFile(ctx, "data", "phoneNumber"));
        // A removed boolean reads false and a removed string reads null; another file name sees
        // none of this file's keys.
        assertFalse(readBooleanDataFromFile(ctx, "data", "saved"));
        assertNull(readStringDataFromFile(ctx, "other", "phoneNumber"));
    }
}
