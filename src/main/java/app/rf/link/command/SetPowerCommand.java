/*
 * Spec code 10 frame with a two-byte payload: an enable byte (1 or 0), then a fixed level byte of
 * 15.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;

import app.rf.link.model.ByteField;
import app.rf.protocol.PackedBits;

public class SetPowerCommand extends BaseCommand {
	private ByteField enabledByte;
	private boolean enabled;
	private ByteField levelByte;

	public SetPowerCommand(PackedBits header, boolean enabled) {
		super(header, 10);
		this.enabled = enabled;
		initFields();
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		cmdStream.write(enabledByte.getValue());
		cmdStream.write(levelByte.getValue());
		// Example: enabled gives payload 01 0F and length byte 10.
		setPayload(cmdStream.toByteArray());
		return super.build();
	}

	protected void initFields() {
		enabledByte = new ByteField(enabled ? (byte) 0x01 : (byte) 0x00);
		levelByte = new ByteField((byte) 15);
	}

}
