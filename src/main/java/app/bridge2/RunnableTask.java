package app.bridge2;

import kotlin.jvm.functions.Function0;

/** Runs a Function0 task as a Runnable. */
public final class RunnableTask implements Runnable {
    public final Function0 task; public final int kind;
    public RunnableTask(Function0 task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    /**
     * Every kind calls invoke() and discards its result.
     */
    @Override public final void run() { switch (kind) { case 0:
        { task.invoke(); return; }
        case 1:

                { task.invoke();
                    return; }
        default: task.invoke(); return; } }
}
