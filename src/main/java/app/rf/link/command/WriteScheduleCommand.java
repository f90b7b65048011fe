/*
 * Spec code 15 frame whose payload is a number byte and a count byte, then for each counted entry
 * its flags, first value and second value bytes.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.bluetooth.util.Logger;
import app.rf.link.model.ByteField;
import app.rf.link.schedule.HeaderValues;
import app.rf.protocol.PackedBits;

public class WriteScheduleCommand extends BaseCommand {
	private static final String TAG = "WriteScheduleCommand";
	private int number;
	private ByteField count;
	private ArrayList<HeaderValues> entries;

	public WriteScheduleCommand(PackedBits header, int number, ByteField count, ArrayList<HeaderValues> entries) {
		super(header, 15);
		this.number = number;
		this.count = count;
		this.entries = entries;
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		cmdStream.write(number);
		cmdStream.write(count.getValue());
		// The loop runs count times, not entries.size(). Extra entries are ignored, and fewer
		// entries than count make ArrayList.get throw IndexOutOfBoundsException.
		for (int i = 0; i < count.getShortValue(); i++) {
			try {
				cmdStream.write(entries.get(i).getFlags().getBytes());
				cmdStream.write(entries.get(i).getFirstValue().getBytes());
				cmdStream.write(entries.get(i).getSecondValue().getBytes());
			} catch (IOException e1) {
				// A failed entry write is logged, and the loop continues with the next entry.
				new Logger().error(TAG, "IO Exception is thrown in generate command");
			}
		}
		setPayload(cmdStream.toByteArray());
		return super.build();
	}

}
