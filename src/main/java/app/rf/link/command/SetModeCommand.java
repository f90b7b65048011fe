/*
 * Spec code 5 frame whose payload is the enable byte (1 or 0), followed by the bytes of two fixed
 * 16-bit fields set in initFields.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.protocol.PackedBits;
import app.util.AndroidLogger;

public class SetModeCommand extends BaseCommand {
	private static final String TAG = "SetModeCommand";
	private ByteField enabledByte;
	private boolean enabled;
	private BitField16 modeCode;
	private BitField16 modeParam;

	public SetModeCommand(PackedBits header, boolean enabled) {
		super(header, 5);
		this.enabled = enabled;
		initFields();
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		// The single-byte write sits outside the try because write(int) declares no IOException.
		cmdStream.write(enabledByte.getValue());
		try {
			cmdStream.write(modeCode.getBytes());
			cmdStream.write(modeParam.getBytes());
		} catch (IOException e1) {
			// An IOException from the multi-byte writes is logged, and the frame is still built
			// from the bytes written so far.
			new AndroidLogger().error(TAG, "IO Exception is thrown in generate command");
		}
		setPayload(cmdStream.toByteArray());
		return super.build();
	}

	protected void initFields() {
		enabledByte = new ByteField(enabled ? (byte) 0x01 : (byte) 0x00);
		modeCode = new BitField16((byte) -122, (byte) 0);
		modeParam = new BitField16((byte) 0, (byte) 0);
	}

}
