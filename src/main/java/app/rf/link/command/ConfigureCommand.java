package app.rf.link.command;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import app.rf.link.model.BitField16;
import app.rf.link.model.ByteField;
import app.rf.link.model.UInt32;
import app.rf.link.session.LogHeaderRecord;
import app.rf.protocol.CodeMapper;
import app.rf.protocol.PackedBits;
import app.util.AndroidLogger;
import app.util.ByteUtils;

/**
 * Spec code 18. The payload is log code, prefix, start record id, flag, terminator and tail, in
 * that order. Start record id and tail default from the session.
 */
public class ConfigureCommand extends BaseCommand {
	private static final String TAG = "ConfigureCommand";
	private int logCode;
	private BitField16 prefix;
	private UInt32 startRecId;
	private ByteField flag;
	private BitField16 terminator;
	private BitField16 tail;
	private LogHeaderRecord session;

	/**
	 * session must be assigned before initFields, which reads it.
	 */
	public ConfigureCommand(LogHeaderRecord session, int logType, PackedBits header) {
		super(header, 18);
		this.session = session;
		logCode = CodeMapper.translateCode(logType);
		initFields();
	}

	/**
	 * Values changed through the setters after construction are what build sends. Returns null if
	 * writing fails.
	 */
	@Override
	public byte[] build() {
		try {
			ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
			cmdStream.write(logCode);
			cmdStream.write(prefix.getBytes());
			cmdStream.write(startRecId.getBytes());
			cmdStream.write(flag.getValue());
			cmdStream.write(terminator.getBytes());
			cmdStream.write(tail.getBytes());
			byte[] cmdData = cmdStream.toByteArray();
			new AndroidLogger().debug(TAG, "cmdData = " + ByteUtils.toHexString(cmdData));
			setPayload(cmdData);
			return super.build();
		} catch (IOException e1) {
			new AndroidLogger().error(TAG, "IO Exception is thrown in generate command");
			return null;
		}
	}

	/**
	 * Only widens access, so callers can replace the trailer taken from the packet spec.
	 */
	@Override
	public void setTrailer(ByteField trailer) {
		super.setTrailer(trailer);
	}

	/**
	 * The start record id is the session's oldest record id and tail its record length. The other
	 * fields are fixed.
	 */
	protected void initFields() {
		prefix = new BitField16((byte) 1, (byte) 0);
		startRecId = session.getOldestRecId();
		flag = new ByteField((byte) 1);
		terminator = new BitField16((byte) 252, (byte) 255);
		tail = session.getRecLen();
	}

	public void setTail(BitField16 tail) {
		this.tail = tail;
	}

	public void setTerminator(BitField16 terminator) {
		this.terminator = terminator;
	}

	public void setStartRecId(UInt32 startRecId) {
		this.startRecId = startRecId;
	}
}
