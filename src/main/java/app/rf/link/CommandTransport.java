/*
 * Process-wide singleton that owns one SyncTask and runs commands on it synchronously through
 * ThreadManager. initialize must run before sendCommand, because radio is set nowhere else.
 */
package app.rf.link;

import android.content.Context;

import app.boston.sync.SyncTask;
import app.boston.sync.ThreadManager;
import app.rf.link.model.BitField16;

import java.util.concurrent.ExecutionException;

public class CommandTransport {
	private static CommandTransport instance;
	private SyncTask radio;

	private CommandTransport() {
	}

	public static CommandTransport getInstance() {
		if (instance == null) {
			createInstance();
		}
		return instance;
	}

	private static void createInstance() {
		instance = new CommandTransport();
	}

	public void initialize(Context context) {
		radio = new SyncTask(context);
	}

	/**
	 * Synchronized because the one shared SyncTask is loaded with the command and timeout before
	 * it runs, and the lock stops another thread from overwriting them in between.
	 */
	synchronized CommandResponse sendCommand(byte[] command, BitField16 timeout) throws InterruptedException,
	ExecutionException {
		radio.setCommand(command);
		radio.setTimeout(timeout);
		return ThreadManager.getInstance().runSync(radio);
	}

}
