/*
 * Spec code 3 frame carrying no payload, with length byte 8.
 */
package app.rf.link.command;

import app.rf.protocol.PackedBits;

public class PollCommand extends BaseCommand {

	public PollCommand(PackedBits header) {
		super(header, 3);
	}

}
