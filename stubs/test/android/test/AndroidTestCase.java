/*
 * Stand-in for android.test.AndroidTestCase (android.test.base), which no served package holds.
 * It is a JUnit3 TestCase whose test methods run under Robolectric.
 */
package android.test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.junit.runners.model.TestClass;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.SandboxTestRunner;

/**
 * JUnit3 test case of Android code. Subclasses inherit the runner, which runs each public void
 * test* method as TestCase.runBare does (setUp, the test, tearDown) inside Robolectric's sandbox.
 */
@RunWith(AndroidTestCase.Runner.class)
public abstract class AndroidTestCase extends TestCase {

    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected List<FrameworkMethod> computeTestMethods() {
            return testMethods(getTestClass());
        }

        @Override
        protected SandboxTestRunner.HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass)
                throws InitializationError {
            return new HelperTestRunner(bootstrappedTestClass) {
                @Override
                protected List<FrameworkMethod> computeTestMethods() {
                    return testMethods(getTestClass());
                }

                @Override
                protected Statement methodInvoker(final FrameworkMethod method, final Object test) {
                    return new Statement() {
                        @Override
                        public void evaluate() throws Throwable {
                            // the test is of the sandbox's own TestCase class: call it reflectively
                            try {
                                test.getClass().getMethod("setName", String.class).invoke(test, method.getName());
                                test.getClass().getMethod("runBare").invoke(test);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                    };
                }
            };
        }

        private static List<FrameworkMethod> testMethods(TestClass testClass) {
            List<FrameworkMethod> methods = new ArrayList<FrameworkMethod>();
            for (Method method : testClass.getJavaClass().getMethods()) {
                if (method.getName().startsWith("test") && method.getParameterTypes().length == 0
                        && method.getReturnType() == Void.TYPE && !Modifier.isStatic(method.getModifiers())) {
                    methods.add(new FrameworkMethod(method));
                }
            }
            return methods;
        }
    }
}
