/*
 * Checked exception carrying an optional report string that is set after construction through
 * setReport; getReport returns null until then.
 */
package app.nfc;

/**
 * Exception с отчетом
 */
public class NfcReportException extends Exception {
    private String report;

    public NfcReportException() {
    }

    public void setReport(String report) {
        this.report = report;
    }

    public String getReport() {
        return report;
    }

    public NfcReportException(String message) {
        super(message);
    }
}
