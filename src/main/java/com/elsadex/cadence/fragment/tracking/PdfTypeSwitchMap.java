/*
 * Three tables hold the same numbers: TRIAL_PDF is 1, HEALTH_DATA_PDF is 2, and any other PdfType
 * constant reads 0. The first table is allocated at its declaration. The other two are allocated
 * inside the static block, which fills all three before the class can be used.
 */
package com.elsadex.cadence.fragment.tracking;

import com.elsadex.cadence.viewmodel.PdfType;

// Ordinal-to-case lookup tables for switches over PdfType.
public final class PdfTypeSwitchMap {
    public static final int[] $SwitchMap$com$elsadex$cadence$viewmodel$PdfType = new int[PdfType.values().length];
    public static final int[] $SwitchMap$com$elsadex$cadence$viewmodel$PdfType$;
    public static final int[] $SwitchMap$com$elsadex$cadence$viewmodel$PdfType$$;

    static {
        // Both constants are read once into locals and reused to index all three tables.
        PdfType trialPdf = PdfType.TRIAL_PDF;
        $SwitchMap$com$elsadex$cadence$viewmodel$PdfType[trialPdf.ordinal()] = 1;
        PdfType healthDataPdf = PdfType.HEALTH_DATA_PDF;
        $SwitchMap$com$elsadex$cadence$viewmodel$PdfType[healthDataPdf.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$viewmodel$PdfType$ = new int[PdfType.values().length];
        $SwitchMap$com$elsadex$cadence$viewmodel$PdfType$[trialPdf.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$viewmodel$PdfType$[healthDataPdf.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$viewmodel$PdfType$$ = new int[PdfType.values().length];
        $SwitchMap$com$elsadex$cadence$viewmodel$PdfType$$[trialPdf.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$viewmodel$PdfType$$[healthDataPdf.ordinal()] = 2;
    }
}
