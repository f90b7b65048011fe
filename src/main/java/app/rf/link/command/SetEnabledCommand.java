/*
 * Spec code 9 frame with a one-byte payload, 1 when enabled and 0 otherwise, so its length byte is
 * 9.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;

import app.rf.link.model.ByteField;
import app.rf.protocol.PackedBits;

public class SetEnabledCommand extends BaseCommand {
	private ByteField enabledByte;
	private boolean enabled;

	public SetEnabledCommand(PackedBits header, boolean enabled) {
		super(header, 9);
		this.enabled = enabled;
		initFields();
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		// write(int) on ByteArrayOutputStream throws no IOException, so no try block is needed
		// here.
		cmdStream.write(enabledByte.getValue());
		setPayload(cmdStream.toByteArray());
		return super.build();
	}

	protected void initFields() {
		enabledByte = new ByteField(enabled ? (byte) 0x01 : (byte) 0x00);
	}

}
