/*
 * Spec code 0 frame whose payload is the address record's bytes, rebuilt on every build call.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.rf.link.model.PackedRecord;
import app.rf.protocol.PackedBits;
import app.util.AndroidLogger;
import app.util.ByteUtils;

public class PingCommand extends BaseCommand {
	private static final String TAG = "PingCommand";
	private PackedRecord address;

	public PingCommand(PackedRecord address, PackedBits header) {
		super(header, 0);
		this.address = address;
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		try {
			cmdStream.write(address.getData());
		} catch (IOException e1) {
			// An IOException is only logged, and the frame is still built from whatever bytes were
			// written, which may leave an empty payload.
			new AndroidLogger().error(TAG, "IO Exception is thrown in generate command");
		}
		byte[] cmdData = cmdStream.toByteArray();
		new AndroidLogger().debug(TAG, "cmdData = " + ByteUtils.toHexString(cmdData));
		setPayload(cmdData);
		return super.build();
	}

}
