package e.e.c.a.bluetooth.pairing;

import java.util.Arrays;

/**
 String Accumulator
 */
public class StringAccumulator {

    private String[] values;

    public StringAccumulator() {
        values = new String[1];
    }

    /**
     * The first add fills the initial slot; each later one copies into an array one longer. A null
     * first value is overwritten by the next add.
     */
    public void add(String value) {

        String[] local = values;
        int max = local.length;

        if (local[0] == null) {
            local[0] = value;
        } else {
            values = Arrays.copyOf(local,max+1);
            values[max] = value;
        }

    }

    /**
     * Before any add, returns a one-element array holding null.
     */
    public String[] getValues() {
        return values;
    }

}
