/*
 * Holds byte counts for the file currently being sent and for the whole batch, and turns each pair
 * into a whole-number percentage on request.
 */
package de.i42.notfallapp2.core.api.event;

public class ApiProgressEvent extends LibApiEvent {

    long currentFileBytesSent;
    long currentFileTotalBytes;
    long allFilesBytesSent;
    long allFilesTotalBytes;

    public ApiProgressEvent(long currentFileBytesSent, long currentFileTotalBytes, long allFilesBytesSent, long allFilesTotalBytes) {
        this.currentFileBytesSent = currentFileBytesSent;
        this.currentFileTotalBytes = currentFileTotalBytes;
        this.allFilesBytesSent = allFilesBytesSent;
        this.allFilesTotalBytes = allFilesTotalBytes;
    }

    public long getCurrentFileBytesSent() {
        return currentFileBytesSent;
    }

    public long getCurrentFileTotalBytes() {
        return currentFileTotalBytes;
    }

    public long getAllFilesBytesSent() {
        return allFilesBytesSent;
    }

    public long getAllFilesTotalBytes() {
        return allFilesTotalBytes;
    }

    /**
     * Multiplies before dividing so integer math keeps precision. For example, 50 of 200 bytes
     * gives 5000 / 200 = 25. Results are truncated, so 1 of 3 gives 33, and a total of zero makes
     * the long division throw ArithmeticException.
     */
    public long getProgress() {return (100 * currentFileBytesSent) / currentFileTotalBytes; }
    /**
     * Uses the same truncating formula as getProgress, applied to the batch counters.
     */
    public long getProgressAllFiles() {return (100 * allFilesBytesSent) / allFilesTotalBytes; }
}
