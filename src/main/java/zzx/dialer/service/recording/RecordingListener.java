/*
 * Package-private callbacks for reaching a recording's end and for position changes.
 */
package zzx.dialer.service.recording;

interface RecordingListener {
	public void endOfRecordReached();

	public void currentPositionChanged(int currentPosition);
}
