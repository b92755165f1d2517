package org.galretix.skunkworks.accelerationviewer.salsa20;

/**
 * The Salsa20/20 stream cipher: a 256 bit key and 16 bytes of nonce and initial block counter.
 * crypt XORs its input with the key stream, so crypting twice with the same key and nonce gives
 * the input back.
 */
public class Salsa20 {
	private static final int[] SIGMA = { 0x61707865, 0x3320646e, 0x79622d32, 0x6b206574 };

	private final int[] m_input = new int[16];

	public Salsa20(byte[] nonce, byte[] key) {
		m_input[0] = SIGMA[0];
		m_input[5] = SIGMA[1];
		m_input[10] = SIGMA[2];
		m_input[15] = SIGMA[3];
		for (int i = 0; i < 4; i++) {
			m_input[1 + i] = littleEndian(key, 4 * i);
			m_input[11 + i] = littleEndian(key, 16 + 4 * i);
			m_input[6 + i] = littleEndian(nonce, 4 * i);
		}
	}

	/**
	 * The input XORed with the key stream from the initial block counter on.
	 */
	public byte[] crypt(byte[] input) {
		int[] state = m_input.clone();
		byte[] output = new byte[input.length];
		byte[] block = new byte[64];
		for (int offset = 0; offset < input.length; offset += 64) {
			hash(state, block);
			for (int i = 0; i < 64 && offset + i < input.length; i++) {
				output[offset + i] = (byte) (input[offset + i] ^ block[i]);
			}
			// 64 bit block counter in words 8 and 9
			if (++state[8] == 0) {
				state[9]++;
			}
		}
		return output;
	}

	private static void hash(int[] input, byte[] output) {
		int[] x = input.clone();
		for (int i = 0; i < 10; i++) {
			// column round
			quarterRound(x, 0, 4, 8, 12);
			quarterRound(x, 5, 9, 13, 1);
			quarterRound(x, 10, 14, 2, 6);
			quarterRound(x, 15, 3, 7, 11);
			// row round
			quarterRound(x, 0, 1, 2, 3);
			quarterRound(x, 5, 6, 7, 4);
			quarterRound(x, 10, 11, 8, 9);
			quarterRound(x, 15, 12, 13, 14);
		}
		for (int i = 0; i < 16; i++) {
			int v = x[i] + input[i];
			output[4 * i] = (byte) v;
			output[4 * i + 1] = (byte) (v >>> 8);
			output[4 * i + 2] = (byte) (v >>> 16);
			output[4 * i + 3] = (byte) (v >>> 24);
		}
	}

	private static void quarterRound(int[] x, int a, int b, int c, int d) {
		x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
		x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
		x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
		x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
	}

	private static int littleEndian(byte[] b, int i) {
		return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
	}
}
