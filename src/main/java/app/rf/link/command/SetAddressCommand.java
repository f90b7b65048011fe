/*
 * Spec code 23 frame whose payload is the address record's bytes, captured once at construction
 * through initFields.
 */
package app.rf.link.command;

import app.rf.link.model.PackedRecord;
import app.rf.protocol.PackedBits;

public class SetAddressCommand extends BaseCommand {
	private PackedRecord address;

	public SetAddressCommand(PackedRecord address, PackedBits header) {
		super(header, 23);
		this.address = address;
		initFields();
	}

	protected void initFields() {
		setPayload(address.getData());
	}

}
