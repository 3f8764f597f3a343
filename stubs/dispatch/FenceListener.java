// Stand-in for androidx.fragment's special-effects completion listener (invented name dispatch.FenceListener).
package dispatch;

public interface FenceListener {
    void onComplete(OwnerFence fence);
}
