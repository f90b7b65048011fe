/*
 * Spec code 2 frame with a one-byte payload encoding a program number from 0 to 16 and an optional
 * flag.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;

import com.garteren.napi.device.telemetry.exception.IllegalArgumentException;

import app.rf.link.model.ByteField;
import app.rf.protocol.PackedBits;

public class SetProgramCommand extends BaseCommand {
	private ByteField programValue;

	public SetProgramCommand(PackedBits header, int programNumber, boolean programFlag) throws
	IllegalArgumentException {
		super(header, 2);
		programValue = buildProgramValue(programNumber, programFlag);
	}

	private ByteField buildProgramValue(int programNumber, boolean flag) throws IllegalArgumentException {
		// The range check runs after the superclass constructor, and out-of-range values throw the
		// library's IllegalArgumentException.
		if (programNumber > 16 || programNumber < 0) {
			throw new IllegalArgumentException("Invalid Program number");
		}
		// Program 0 ignores the flag. Otherwise, for example, program 5 with the flag gives 5 -
		// 128 = -123, stored as byte 0x85.
		if (programNumber == 0) {
			return new ByteField((byte) programNumber);
		} else {
			// the flag sets the high bit of the program number
			return flag ? new ByteField((byte) (programNumber - 128)) : new ByteField((byte) programNumber);
		}
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		cmdStream.write(programValue.getValue());
		setPayload(cmdStream.toByteArray());
		return super.build();
	}

}
