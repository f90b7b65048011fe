/*
 * Spec code 4 frame with a two-byte payload: an enable flag byte (1 or 0), then the channel
 * number.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;

import com.garteren.napi.device.telemetry.exception.IllegalArgumentException;

import app.rf.link.model.ByteField;
import app.rf.protocol.PackedBits;

public class SetChannelCommand extends BaseCommand {
	private ByteField enabledByte;
	private boolean enabled;
	private ByteField channelByte;
	private int channel;

	public SetChannelCommand(PackedBits header, int channel, boolean enabled) throws IllegalArgumentException {
		super(header, 4);
		// Only channels 1 to 4 pass. The check runs after the superclass constructor, and a bad
		// channel throws the library's IllegalArgumentException.
		if (channel > 4 || channel < 1) {
			throw new IllegalArgumentException("Invalid Channel number");
		}
		this.channel = channel;
		this.enabled = enabled;
		initFields();
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		cmdStream.write(enabledByte.getValue());
		cmdStream.write(channelByte.getValue());
		// Example: channel 3 enabled gives payload 01 03 and length byte 10.
		setPayload(cmdStream.toByteArray());
		return super.build();
	}

	protected void initFields() {
		enabledByte = new ByteField(enabled ? (byte) 0x01 : (byte) 0x00);
		channelByte = new ByteField((byte) channel);
	}

}
