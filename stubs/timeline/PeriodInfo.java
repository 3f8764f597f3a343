// Stand-in for Media3's Timeline.Period (invented name timeline.PeriodInfo).
package timeline;

public class PeriodInfo {
}
