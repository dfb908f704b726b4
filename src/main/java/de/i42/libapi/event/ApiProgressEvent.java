/*
 * Progress snapshot of a transfer: bytes sent so far, total bytes, and an integer percentage.
 */
package de.i42.libapi.event;

public class ApiProgressEvent extends LibApiEvent {

    long bytesSend;
    long totalBytes;

    public ApiProgressEvent(long bytesSend, long totalBytes) {
        this.bytesSend = bytesSend;
        this.totalBytes = totalBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getBytesSend() {
        return bytesSend;
    }

    /**
     * Integer division truncates, so 512 of 2048 gives 25. A totalBytes of 0 throws
     * ArithmeticException.
     */
    public long getProgress() {
        return (100 * bytesSend) / totalBytes;
    }
}
