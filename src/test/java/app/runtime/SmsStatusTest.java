package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SmsStatusTest {
    @Test
    public void phoneNumbersAreNormalisedAndJunkIsRefused() throws Exception {
        assertEquals("+15550100199", SmsStatus.normalizePhone(" +1 (555) 010-0199 "));
        assertEquals("5550100", SmsStatus.normalizePhone("555.0100"));
        assertNull(SmsStatus.normalizePhone("12"));
        assertNull(SmsStatus.normalizePhone("call me"));
        assertNull(SmsStatus.normalizePhone("1234567890123456"));
    }

    @Test
    public void deliveryStateFollowsThePartsTheRadioReported() {
        // -1 is RESULT_OK for a part; anything else is an error code.
        assertEquals("sent", SmsStatus.deliveryState(2, true, Arrays.asList(-1, -1)));
        assertEquals("queued", SmsStatus.deliveryState(2, false, Collections.singletonList(-1)));
        assertEquals("partial", SmsStatus.deliveryState(2, true, Arrays.asList(-1, 4)));
        assertEquals("failed", SmsStatus.deliveryState(2, true, Arrays.asList(1, 4)));
    }
}
