/*
 * Spec code 11 frame without payload, with length byte 8.
 */
package app.rf.link.command;

import app.rf.protocol.PackedBits;

public class GetStatusCommand extends BaseCommand {

	public GetStatusCommand(PackedBits header) {
		super(header, 11);
	}

}
