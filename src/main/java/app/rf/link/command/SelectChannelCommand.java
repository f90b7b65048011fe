package app.rf.link.command;

import app.rf.protocol.CodeMapper;
import app.rf.protocol.PackedBits;

/**
 * Spec code 17. The payload is one byte: the low 8 bits of the translated log type code.
 */
public class SelectChannelCommand extends BaseCommand {
	public SelectChannelCommand(int logType, PackedBits header) {
		super(header, 17);
		setPayload(new byte[] { (byte) CodeMapper.translateCode(logType) });
	}
}
