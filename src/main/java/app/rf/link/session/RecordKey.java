/*
 * Immutable pair of a log type code and an offset, built through RecordKeyBuilder; with no
 * setters, the values held by the builder at build time are fixed in the key.
 */
package app.rf.link.session;

/**
 * This class is used to encapsulate key log parameters
 */
public class RecordKey
{
    private int code;
    private long offset;

    public static RecordKeyBuilder newBuilder()
    {
        return new RecordKeyBuilder();
    }

    public int getCode()
    {
        return code;
    }

    public long getOffset()
    {
        return offset;
    }

    private RecordKey(int code,
                      long offset)
    {
        this.code = code;
        this.offset = offset;
    }

    public static class RecordKeyBuilder
    {
        /**
         * Values never set fall back to code 0xFFFF and offset -1, so every built key has both
         * fields defined.
         */
        private int  code   = 0xFFFF;
        private long offset = -1;

        public RecordKey build()
        {
            return new RecordKey(code, offset);
        }

        public RecordKeyBuilder setCode(int code)
        {
            this.code = code;
            return this;
        }

        public RecordKeyBuilder setOffset(long offset)
        {
            this.offset = offset;
            return this;
        }
    }
}
