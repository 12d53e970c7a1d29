package testsupport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner (picked for AndroidJUnit4 by the system property android.junit.runner) that
 * keeps NativeCore and the type its native methods hand out out of the sandboxes: a native library
 * binds to one class loader per JVM, and every sandbox has its own.
 */
public class NativeCoreTestRunner extends RobolectricTestRunner {
    public NativeCoreTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("ru.calsatra.core.NativeCore")
                .doNotAcquireClass("health.MultipathHealthSnapshot")
                .build();
    }
}
