/*
 * Callback contract for reporting a recording failure as an integer error type.
 */
package hai.lior.instrumenttunerfree.Interfaces;

public interface RecorderInterface {
    void onRecordedError(int errorType);
}
