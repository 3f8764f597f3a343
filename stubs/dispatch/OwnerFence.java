// Stand-in for androidx.fragment's special-effects operation handed to its end listener (invented name dispatch.OwnerFence).
package dispatch;

public class OwnerFence {
    public EffectInfo effectInfo;

    public static class EffectInfo {
        public Object listener;
    }
}
