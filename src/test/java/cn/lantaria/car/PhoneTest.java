/*
 * Checks PhoneActivity. It shows the number saved under phoneNumber in the data preferences. OK
 * stores new input there and in MapActivity.myPhoneNumber, then finishes; OK with empty input
 * writes nothing and the screen stays open.
 */
package cn.lantaria.car;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PhoneActivity shows and stores my phone number. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest extends AppTestSupport {

    /**
     * The same preferences file the app uses; mode 0 is MODE_PRIVATE.
     */
    static SharedPreferences data() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("data", 0);
    }

    /** The stored number is shown; OK stores a new one and closes. */
    @Test
    public void showsAndStoresTheNumber() {
        data().edit().putString("phoneNumber", "13911112222").commit();
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        EditText text = phone.findViewById(R.id.phoneText);
        assertEquals("13911112222", text.getText().toString());
        text.setText("13800000000");
        phone.findViewById(R.id.phone_ok).performClick();
        // The new number replaces the old one in both places the app reads it from.
        assertEquals("13800000000", data().getString("phoneNumber", null));
        assertEquals("13800000000", MapActivity.myPhoneNumber);
        assertTrue(phone.isFinishing());
    }

    /** Empty input is ignored and the screen stays. */
    @Test
    public void emptyInputIsIgnored() {
        PhoneActivity phone = Robolectric.buildActivity(PhoneActivity.class).setup().get();
        phone.findViewById(R.id.phone_ok).performClick();
        assertFalse(phone.isFinishing());
        assertFalse(data().contains("phoneNumber"));
        // Still the empty value that freshProcess sets before each test.
        assertEquals("", MapActivity.myPhoneNumber);
    }
}
