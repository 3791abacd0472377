/*
 * Checks EncryptUtils' envelope round trip. With isEncrypt off, enData returns the text unchanged;
 * with it on, enData returns JSON whose data field decrypts back to the text, both with an
 * explicit key and through the key-less overloads.
 */
package com.health.zc.commonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.health.zc.commonlibrary.utils.EncryptUtils;
import com.health.zc.commonlibrary.utils.GsonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {

    /**
     * isEncrypt is static, so it is reset after each test to stop it leaking into other tests in
     * the same JVM.
     */
    @After
    public void off() {
        EncryptUtils.isEncrypt = false;
    }

    @Test
    public void encryptedEnvelopeDecryptsToTheText() {
        String text = "{\"uri\":\"/kba/member/findUser\",\"body\":{\"id\":1}}";
        assertEquals(text, EncryptUtils.enData(text));
        EncryptUtils.isEncrypt = true;
        // The sealed form is parsed with GsonUtils, and its data field must differ from the plain
        // text yet decrypt to it with the same key.
        String sealed = EncryptUtils.enData(text, "k-123");
        String data = GsonUtils.getRootJsonObject(sealed).get("data").getAsString();
        assertNotEquals(text, data);
        assertEquals(text, EncryptUtils.de(data, "k-123"));
        // The one-argument enData and de are checked as a pair on their own, without an explicit
        // key.
        assertEquals(text, EncryptUtils.de(GsonUtils.getRootJsonObject(EncryptUtils.enData(text)).get("data").getAsString()));
    }
}
