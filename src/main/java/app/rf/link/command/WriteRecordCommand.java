/*
 * Spec code 16 frame whose payload is the record number byte, then the key pair's bytes, then the
 * data block's bytes.
 */
package app.rf.link.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.rf.link.model.BitField16;
import app.rf.link.model.UInt32;
import app.rf.protocol.PackedBits;
import app.util.AndroidLogger;

public class WriteRecordCommand extends BaseCommand {
	private static final String TAG = "WriteRecordCommand";
	private int number;
	private BitField16 keyPair;
	private UInt32 dataBlock;

	public WriteRecordCommand(PackedBits header, int number, BitField16 keyPair, UInt32 dataBlock) {
		super(header, 16);
		this.number = number;
		this.keyPair = keyPair;
		this.dataBlock = dataBlock;
	}

	@Override
	public byte[] build() {
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		// write(int) keeps only the low 8 bits, so a number of 300 is sent as 44.
		cmdStream.write(number);
		try {
			cmdStream.write(keyPair.getBytes());
			cmdStream.write(dataBlock.getBytes());
		} catch (IOException e1) {
			// An IOException is logged, and the frame is built from the bytes written so far.
			new AndroidLogger().error(TAG, "IO Exception is thrown in generate command");
		}
		setPayload(cmdStream.toByteArray());
		return super.build();
	}
}
