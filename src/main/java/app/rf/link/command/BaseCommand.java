/*
 * Assembles a checksummed command frame whose fixed fields come from a spec code, with subclasses
 * supplying an optional payload. Subclasses that carry data call setPayload and then super.build,
 * so the payload must be set before this build runs.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.protocol.PackedBits;
import app.rf.protocol.PacketHeader;
import app.util.AndroidLogger;
import app.util.ByteUtils;
import app.util.Crc;

/**
 * Frame order: packed header, length, timeout, upper value, trailer, payload, checksum.
 */
public class BaseCommand extends CommandBase {
	private static final String TAG = "BaseCommand";
	private PackedBits header;
	private BitField16 timeout;
	/**
	 * Defaults to 0 and is replaced by the spec's secondary value in the constructor.
	 */
	private ByteField trailer = new ByteField((byte) 0);
	private byte[] payload;

	/**
	 * The spec code picks the upper value, timeout and trailer through PacketHeader.fromCode.
	 */
	public BaseCommand(PackedBits header, int spec) {
		this.header = header;
		initFromSpec(spec);
	}

	private void initFromSpec(int code) {
		PacketHeader spec = PacketHeader.fromCode(code);
		setUpperValue(spec.getPrimary());
		setTimeout(spec.getTimeout());
		setTrailer(spec.getSecondary());
	}

	// frame length: fixed bytes plus the payload
	private byte computeLength() {
		// Example: a 2-byte payload gives 8 + 2 = 10. The byte cast keeps only the low 8 bits of
		// the sum.
		int base = 8;
		int payloadSize = (payload == null) ? 0 : payload.length;
		return (byte) (base + payloadSize);
	}

	public byte[] build() {
		try {
			ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
			cmdStream.write(header.pack());
			cmdStream.write(computeLength());
			cmdStream.write(timeout.getBytes());
			cmdStream.write(getUpperValue().getValue());
			cmdStream.write(trailer.getValue());
			if (payload != null) {
				cmdStream.write(payload);
			}
			// The checksum is computed over every byte written before it, from header through
			// payload, and is appended last.
			cmdStream.write(ByteUtils.hexToBytes(Crc.checksum(cmdStream.toByteArray())));
			byte[] cmdData = cmdStream.toByteArray();
			new AndroidLogger().debug(TAG, "Command = " + ByteUtils.toHexString(cmdData));
			// Returns a fresh copy of the stream, the same bytes as the logged cmdData.
			return cmdStream.toByteArray();
		} catch (IOException e1) {
			// Any IOException yields null, not a partial frame.
			new AndroidLogger().error(TAG, "IO Exception is thrown in generate command");
			return null;
		}
	}

	public BitField16 getTimeout() {
		return timeout;
	}

	protected void setPayload(byte[] payload) {
		this.payload = payload;
	}

	protected void setTrailer(ByteField trailer) {
		this.trailer = trailer;
	}

	protected void setTimeout(BitField16 timeout) {
		this.timeout = timeout;
	}

}
