// Stand-in for Media3's analytics MediaPeriodQueueTracker (invented name compat.QueueTracker).
package compat;

public class QueueTracker {
    public Object queue;
    public Object readingKey;
    public source.PeriodKey playingKey;
    public Object currentKey;
    public Object period;

    public static source.PeriodKey findCurrent(timeline.PlayerHandle player, collect.FrozenList queue, source.PeriodKey readingKey, timeline.PeriodInfo period) {
        return null;
    }

    public void updateTimeline(Object timeline) {
    }
}
