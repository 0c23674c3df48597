// Stand-in for EZUIKit (com.ezvizuikit.open), the EZVIZ player kit, which no registry serves.
// Why a play failed: an error string such as "UE108".
package com.ezvizuikit.open;

public class EZUIError {
    private final String errorString;

    EZUIError(String errorString) {
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }
}
