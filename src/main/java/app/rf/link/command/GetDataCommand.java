/*
 * Spec code 22 frame with no payload, so its length byte is 8.
 */
package app.rf.link.command;

import app.rf.protocol.PackedBits;

public class GetDataCommand extends BaseCommand {

	public GetDataCommand(PackedBits header) {
		super(header, 22);
	}
}
