/*
 * Holds the upper and lower value bytes shared by the commands. BaseCommand frames write only the
 * upper value, while AuthCommand writes both.
 */
package app.rf.link.command;

import app.rf.link.model.ByteField;

public abstract class CommandBase {
	private ByteField upperValue;
	private ByteField lowerValue;

	ByteField getUpperValue() {
		return upperValue;
	}

	ByteField getLowerValue() {
		return lowerValue;
	}

	void setUpperValue(ByteField upperValue) {
		this.upperValue = upperValue;
	}

	void setLowerValue(ByteField lowerValue) {
		this.lowerValue = lowerValue;
	}

}
