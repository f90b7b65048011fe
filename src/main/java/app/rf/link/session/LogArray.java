/*
 * ArrayList of log records that also carries a sequence value, which callers set and read.
 */
package app.rf.link.session;

import app.rf.link.model.UInt32;
import java.util.ArrayList;
import java.util.Collection;

public class LogArray<C extends LogRecord> extends ArrayList<C>
{
	private UInt32 sequence;
	
	/**
	 * The cast to C is unchecked, so a record of another subtype is stored without error here. An
	 * empty collection returns false. Any add that returns false clears the whole list, including
	 * entries from before the call.
	 */
	public boolean addAllLogs(Collection<? extends LogRecord> c)
	{
		boolean result = false;
		for(LogRecord rec: c)
		{
			result = this.add((C)rec);
			if(!result)
			{
				this.clear();
				break;
			}
		}
		return result;
	}
	public UInt32 getSequence()
	{
		return this.sequence;
	}
	public void setSequence(UInt32 value)
	{
		this.sequence = value;
	}
	
	@Override
	public String toString()
	{
		if(this.size() == 0)
		{
			return "{\"LogArray\":[]}";
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append("{\"LogArray\":[");
		for(LogRecord item: this)
		{
			builder.append(item.toString());
			builder.append(",");
		}
		// Removes the trailing comma. The empty case returns earlier because this line would
		// otherwise delete the opening bracket.
		builder.deleteCharAt(builder.length() - 1);
		builder.append("]}");
		return builder.toString();
	}
}
