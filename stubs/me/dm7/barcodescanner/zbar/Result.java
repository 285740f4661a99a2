package me.dm7.barcodescanner.zbar;

/**
 * STAND-IN for a ZBar scan result (see {@link ZBarScannerView}): the decoded contents.
 */
public class Result {

    private String mContents;

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        mContents = contents;
    }
}
