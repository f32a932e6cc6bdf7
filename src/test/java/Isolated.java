import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;

/**
 * Runs each test method in a class loader of its own, so that every test starts MicroEmulator and
 * the MIDlet with fresh static state, as a new start of the phone would.
 */
public class Isolated extends BlockJUnit4ClassRunner {

    public Isolated(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    protected Statement methodInvoker(final FrameworkMethod method, Object test) {
        return new Statement() {
            public void evaluate() throws Throwable {
                String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
                URL[] urls = new URL[paths.length];
                for (int i = 0; i < paths.length; i++) {
                    urls[i] = new File(paths[i]).toURI().toURL();
                }
                ClassLoader loader = new URLClassLoader(urls, null);
                Class<?> testClass = loader.loadClass(getTestClass().getName());
                try {
                    testClass.getMethod(method.getName()).invoke(testClass.newInstance());
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                } finally {
                    loader.loadClass("Phone").getMethod("stop").invoke(null);
                }
            }
        };
    }
}
