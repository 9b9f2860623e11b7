package com.rd.yunfu.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Makes small PNG pictures byte by byte (no AWT): a solid colour with a band of a second one. */
public final class Png {
	private Png() {
	}

	/** A w x h picture of colour rgb, with a horizontal band of colour band across its middle third. */
	public static byte[] make(int w, int h, int rgb, int band) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				int c = (y >= h / 3 && y < 2 * h / 3) ? band : rgb;
				z.write(0); // filter: none
				for (int x = 0; x < w; x++) {
					z.write((c >> 16) & 0xff);
					z.write((c >> 8) & 0xff);
					z.write(c & 0xff);
				}
			}
			z.close();

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.writeByte(8); // bit depth
			d.writeByte(2); // colour type: RGB
			d.writeByte(0);
			d.writeByte(0);
			d.writeByte(0);
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		byte[] t = type.getBytes("US-ASCII");
		d.write(t);
		d.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt((int) crc.getValue());
	}
}
