/*
 * Sends command bytes through the shared CommandTransport and turns each CommandResponse into
 * either the raw reply or an exception. A failed response becomes BluetoothCommandException, and
 * missing or too-short data becomes RfCommLinkException. sendWithRetry adds up to three sends,
 * driven by the status field at bytes 4 and 5.
 */
package app.rf.link;

import com.garteren.napi.device.telemetry.exception.BluetoothCommandException;
import com.garteren.napi.device.telemetry.exception.RfCommLinkException;

import app.rf.link.model.BitField16;
import app.rf.protocol.ErrorMessages;

import java.util.concurrent.ExecutionException;

public class RfCommandSender {
	/**
	 * Static, but assigned in the private constructor, so it is set once getInstance has created
	 * the sender.
	 */
	private static CommandTransport transport;
	private static RfCommandSender instance;

	private RfCommandSender() {
		transport = CommandTransport.getInstance();
	}

	public static RfCommandSender getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	private static void createInstance() {
		instance = new RfCommandSender();
	}

	/**
	 * Requires at least 8 bytes, which lets sendWithRetry read the status at indices 4 and 5.
	 */
	private byte[] sendAndCheck(byte[] command, BitField16 timeout) throws BluetoothCommandException,
	RfCommLinkException, InterruptedException, ExecutionException {
		CommandResponse response = transport.sendCommand(command, timeout);
		if (response.isFailed()) {
			throw new BluetoothCommandException(response.getErrorCode(), response.getErrorMessage());
		} else {
			byte[] data = response.getResponseData();
			if (data == null) {
				throw new RfCommLinkException("No response data received");
			}
			if (data.length < 8) {
				throw new RfCommLinkException("Invalid response received");
			}
			return data;
		}
	}

	/**
	 * Uses a zero timeout and accepts replies of 5 bytes or more, a lower minimum than
	 * sendAndCheck.
	 */
	public byte[] sendShort(byte[] command) throws BluetoothCommandException, RfCommLinkException, InterruptedException,
	ExecutionException {
		CommandResponse response = transport.sendCommand(command, new BitField16((byte) 0, (byte) 0));
		if (response.isFailed()) {
			throw new BluetoothCommandException(response.getErrorCode(), response.getErrorMessage());
		} else {
			byte[] data = response.getResponseData();
			if (data == null) {
				throw new RfCommLinkException("No response data received");
			}
			if (data.length < 5) {
				throw new RfCommLinkException("Invalid response received");
			}
			return data;
		}
	}

	public synchronized byte[] sendWithRetry(byte[] command, BitField16 timeout) throws BluetoothCommandException,
	RfCommLinkException, InterruptedException, ExecutionException {
		final int attempts = 3;
		int attemptCount = 0;
		byte[] data = null;
		BitField16 code = null;
		// resend while the status in bytes 4 and 5 calls for it, at most three attempts
		while (true) {
			// Any exception from sendAndCheck ends the loop at once and propagates. Only a
			// retryable status leads to another send.
			data = sendAndCheck(command, timeout);
			code = new BitField16(data[4], data[5]);
			if (!RfCommLinkException.isRetryable(code)) {
				break;
			}
			attemptCount++;
			if (attemptCount >= attempts) {
				break;
			}
		}
		// Example: three replies in a row with a retryable status leave attemptCount at 3, so the
		// last code is thrown with its message from the telemetry error table.
		if (RfCommLinkException.isRetryable(code)) {
			throw new RfCommLinkException(code.getValue(),
					ErrorMessages.getTelemetryErrors().get(code.getValue()));
		} else {
			return data;
		}
	}

}
