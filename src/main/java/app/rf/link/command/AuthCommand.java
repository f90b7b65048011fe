/*
 * Builds a checksummed frame by hand rather than through BaseCommand: upper value, lower value,
 * mode byte, device address bytes and kind byte, then a checksum over everything before it.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.rf.link.model.ByteField;
import app.rf.link.model.PackedRecord;
import app.util.AndroidLogger;
import app.util.ByteUtils;
import app.util.Crc;

public class AuthCommand extends AbstractCommand {
	private static final String TAG = "AuthCommand";
	private PackedRecord deviceAddress;
	private ByteField mode;
	private ByteField kind;

	public AuthCommand(PackedRecord deviceAddress, boolean enableFlag) {
		this.deviceAddress = deviceAddress;
		mode = new ByteField(enableFlag ? (byte) 0x01 : (byte) 0x02);
		kind = new ByteField((byte) 5);
		initFields();
	}

	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		try {
			cmdStream.write(getUpperValue().getValue());
			cmdStream.write(getLowerValue().getValue());
			cmdStream.write(mode.getValue());
			cmdStream.write(deviceAddress.getData());
			cmdStream.write(kind.getValue());
			// The checksum covers all bytes written so far, so it must be the last write.
			cmdStream.write(ByteUtils.hexToBytes(Crc.checksum(cmdStream.toByteArray())));
			return cmdStream.toByteArray();
		} catch (IOException e1) {
			// On an IOException the caller gets null rather than a partial frame.
			new AndroidLogger().error(TAG, "IO Exception is thrown in generate command");
			return null;
		}
	}

	protected void initFields() {
		setUpperValue(new ByteField((byte) -16));
		setLowerValue(new ByteField((byte) 0x09));
	}
}
