package de.talrovio.security.auth.spi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PBKDF2HexFormatterTest {
    private final PBKDF2HexFormatter formatter = new PBKDF2HexFormatter();

    @Test
    public void parametersRoundTripThroughHexText() {
        PBKDF2Parameters p = new PBKDF2Parameters();
        p.setSalt(new byte[]{0x0a, 0x1b, (byte) 0xff});
        p.setIterationCount(1000);
        p.setDerivedKey(new byte[]{(byte) 0x80, 0x00});
        String text = formatter.toString(p);
        assertEquals("0A1BFF:1000:8000", text);

        PBKDF2Parameters back = new PBKDF2Parameters();
        assertFalse(formatter.fromString(back, text.toLowerCase()));
        assertArrayEquals(p.getSalt(), back.getSalt());
        assertEquals(1000, back.getIterationCount());
        assertArrayEquals(p.getDerivedKey(), back.getDerivedKey());
    }

    @Test
    public void malformedTextIsRefusedAndLeavesParametersAlone() {
        PBKDF2Parameters p = new PBKDF2Parameters();
        assertTrue(formatter.fromString(p, "0a1b:1000"));
        assertTrue(formatter.fromString(p, null));
        assertEquals(null, p.getSalt());
    }
}
