/*
 * Spec code 6 frame whose payload is, in order, a 0 byte, the schedule byte, 89, a count of 1, the
 * slot field's bytes and 104.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import com.garteren.napi.device.telemetry.exception.IllegalArgumentException;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.protocol.PackedBits;
import app.util.AndroidLogger;

public class SetScheduleCommand extends BaseCommand {
	private static final String TAG = "SetScheduleCommand";
	private ByteField header2;
	private ByteField scheduleByte;
	private ByteField typeCode2;
	private ByteField count;
	private BitField16 slot;
	private ByteField footer;
	private final byte[] slotBytes = { 0, 0 };

	public SetScheduleCommand(PackedBits header, int slotNumber) throws IllegalArgumentException {
		super(header, 6);
		// Only slots 1 to 4 pass, checked after the superclass constructor. Others throw the
		// library's IllegalArgumentException.
		if (slotNumber < 1 || slotNumber > 4) {
			throw new IllegalArgumentException("Invalid Schedule number");
		}
		// Example: slot 2 gives 2 + 64 = 66, which is byte 0x42.
		scheduleByte = new ByteField((byte) (slotNumber + 64));
		initFields();
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		cmdStream.write(header2.getValue());
		cmdStream.write(scheduleByte.getValue());
		cmdStream.write(typeCode2.getValue());
		cmdStream.write(count.getValue());
		try {
			cmdStream.write(slot.getBytes());
		} catch (IOException e1) {
			// On an IOException the slot bytes may be missing, but the footer is still written and
			// the frame is still built.
			new AndroidLogger().error(TAG, "IO Exception is thrown in generate command");
		}
		cmdStream.write(footer.getValue());
		setPayload(cmdStream.toByteArray());
		return super.build();
	}

	protected void initFields() {
		header2 = new ByteField((byte) 0);
		typeCode2 = new ByteField((byte) 89);
		count = new ByteField((byte) 1);
		slot = new BitField16(slotBytes[0], slotBytes[1]);
		footer = new ByteField((byte) 104);
	}

}
