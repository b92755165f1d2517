package org.galretix.skunkworks.accelerationviewer.salsa20;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class Salsa20Test {
    /**
     * The expansion examples of the Salsa20 specification: key bytes 1..16 and 201..216, nonce and
     * block counter bytes 101..116.
     */
    // J13: the cipher of the remembered credentials
    @Test
    public void keyStreamOfTheSpecification() {
        byte[] key = new byte[32];
        byte[] nonce = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) (i + 1);
            key[16 + i] = (byte) (201 + i);
            nonce[i] = (byte) (101 + i);
        }
        byte[] stream = new Salsa20(nonce, key).crypt(new byte[64]);
        assertArrayEquals(new byte[] {69, 37, 68, 39, 41, 15, 107, (byte) 193}, java.util.Arrays.copyOf(stream, 8));
    }
}
