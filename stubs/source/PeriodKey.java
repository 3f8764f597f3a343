// Stand-in for Media3's MediaSource.MediaPeriodId (invented name source.PeriodKey).
package source;

public class PeriodKey {
}
