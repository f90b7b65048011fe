/*
 * Spec code 13 frame with no payload, so its length byte is 8.
 */
package app.rf.link.command;

import app.rf.protocol.PackedBits;

public class GetInfoCommand extends BaseCommand {
	public GetInfoCommand(PackedBits header) {
		super(header, 13);
	}
}
