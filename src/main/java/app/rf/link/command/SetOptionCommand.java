/*
 * Spec code 26 frame whose payload is a type byte of 1, followed by the value pair that
 * ChannelLookup returns for the mode passed in.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.protocol.ChannelLookup;
import app.rf.protocol.PackedBits;
import app.util.AndroidLogger;

public class SetOptionCommand extends BaseCommand {
	private static final String TAG = "SetOptionCommand";
	private ByteField typeByte;
	private BitField16 valuePair;

	public SetOptionCommand(PackedBits header, int vmode) {
		super(header, 26);
		// The lookup happens once here, and later builds reuse the same pair.
		valuePair = ChannelLookup.findEntry(vmode);
		initFields();
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		cmdStream.write(typeByte.getValue());
		try {
			cmdStream.write(valuePair.getBytes());
		} catch (IOException e1) {
			// On an IOException the payload keeps only the type byte.
			new AndroidLogger().error(TAG, "IO Exception is thrown in generate command");
		}
		setPayload(cmdStream.toByteArray());
		return super.build();
	}

	protected void initFields() {
		typeByte = new ByteField((byte) 1);
	}
}
