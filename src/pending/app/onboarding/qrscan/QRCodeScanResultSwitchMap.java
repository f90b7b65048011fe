/*
 * Holds two ordinal-to-case-number tables for QRCodeScan.Result, each with its own set of cases,
 * filled in one static block. The first numbers SUCCESS as 1 and CONNECTION_ERROR as 2, leaving
 * ERROR at 0. The second numbers SUCCESS as 1, ERROR as 2 and CONNECTION_ERROR as 3.
 */
package app.onboarding.qrscan;

import com.elsadex.cadence.model.QRCodeScan;

/**
 * Switch maps for QR code scan results
 */
public final class QRCodeScanResultSwitchMap {
    public static final int[] $SwitchMap$com$elsadex$cadence$model$QRCodeScan$Result = new int[QRCodeScan.Result.values().length];
    public static final int[] $SwitchMap$com$elsadex$cadence$model$QRCodeScan$Result$Other;

    static {
        // The locals let both tables index by the same constants' ordinals, so SUCCESS is 1 in
        // each.
        QRCodeScan.Result success = QRCodeScan.Result.SUCCESS;
        $SwitchMap$com$elsadex$cadence$model$QRCodeScan$Result[success.ordinal()] = 1;
        QRCodeScan.Result connectionError = QRCodeScan.Result.CONNECTION_ERROR;
        $SwitchMap$com$elsadex$cadence$model$QRCodeScan$Result[connectionError.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$QRCodeScan$Result$Other = new int[QRCodeScan.Result.values().length];
        $SwitchMap$com$elsadex$cadence$model$QRCodeScan$Result$Other[success.ordinal()] = 1;
        $SwitchMap$com$elsadex$cadence$model$QRCodeScan$Result$Other[QRCodeScan.Result.ERROR.ordinal()] = 2;
        $SwitchMap$com$elsadex$cadence$model$QRCodeScan$Result$Other[connectionError.ordinal()] = 3;
    }
}
