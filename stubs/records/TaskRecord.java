// Stand-in for Media3's audio-sink listener told when an AudioTrack has been released (invented name records.TaskRecord; the code check's TaskRecord is app.runtime.WebCheck).
package records;

public class TaskRecord {
}
