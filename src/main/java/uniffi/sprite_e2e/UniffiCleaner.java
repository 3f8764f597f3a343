package uniffi.sprite_e2e;

import java.lang.ref.Cleaner;

/** Runs a clean-up task once its object is unreachable, or earlier through Cleanable.clean(). */
public interface UniffiCleaner {
    Cleanable register(Object value, Runnable cleanUpTask);

    interface Cleanable {
        void clean();
    }

    /** The cleaner on java.lang.ref.Cleaner. */
    final class JavaLangRefCleaner implements UniffiCleaner {
        private final Cleaner cleaner = Cleaner.create();

        @Override
        public Cleanable register(Object value, Runnable cleanUpTask) {
            return cleaner.register(value, cleanUpTask)::clean;
        }
    }
}
