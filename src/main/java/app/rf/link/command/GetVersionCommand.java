/*
 * Spec code 20 frame with no payload and length byte 8.
 */
package app.rf.link.command;

import app.rf.protocol.PackedBits;

public class GetVersionCommand extends BaseCommand {

	public GetVersionCommand(PackedBits header) {
		super(header, 20);
	}

}
