/*
 * Private reflection helpers load a class by name, find a public method or constructor on it, and
 * then call it. Each failure becomes a log entry and a null result instead of an exception. The
 * steps chain: getMethod or classForName gives a Method, Class or Constructor, and invoke or
 * newInstance runs it. A null from an earlier step carries forward, because invoke does nothing
 * with a null method and getConstructor does nothing with a null class. The invoke overloads
 * without a target pass null as the object, which suits static methods.
 */
package com.belvidex.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

/**
 * Reflection helpers that look up classes, methods and constructors
 * by name and log instead of throwing when a lookup or call fails.
 */
public final class Compatibility {
    private static final Logger LOGGER = Logger.getLogger("com.belvidex.util.Compatibility");

    private Compatibility() {}

    /**
     * Shared empty argument array that the no-argument invoke overloads pass.
     */
    private static Object[] _nullObjects = new Object[0];
    /**
     * Shared empty parameter-type array, so the two-argument getMethod overloads match only public
     * methods that take no parameters.
     */
    private static Class[] _nullClasses = new Class[0];

    private static Object invoke(Method method) {
        return invoke(null, method, _nullObjects);
    }

    private static Object invoke(Method method, Object arg) {
        return invoke(null, method, new Object[] { arg });
    }

    private static Object invoke(Object object, Method method) {
        return invoke(object, method, _nullObjects);
    }

    private static Object invoke(Object object, Method method, Object arg) {
        return invoke(object, method, new Object[] { arg });
    }

    /**
     * A null result means several things: the method returned null, was void, was missing, or
     * failed. A wrong argument count or type raises IllegalArgumentException, which is not caught
     * here and reaches the caller.
     */
    private static Object invoke(Object object, Method method, Object[] args) {
        Object result = null;

        if(method != null) {
            try {
                // An exception thrown inside the called method arrives wrapped in
                // InvocationTargetException. It is logged at info level and the result stays null.
                result = method.invoke(object, args);
            } catch(InvocationTargetException e) {
                LOGGER.info("Ignoring exception.", e);
            } catch(IllegalAccessException e) {
                LOGGER.info("Ignoring exception.", e);
            }
        }

        return result;
    }

    private static Method getMethod(String  className, String  methodName) {
        return getMethod(className, methodName, _nullClasses);
    }

    private static Method getMethod(String  className, String  methodName, Class[] args) {
        try {
            // An unknown class name is dropped without any log entry and gives null. classForName
            // instead logs the same failure at error level.
            Class klass = Class.forName(className);
            return getMethod(klass, methodName, args);
        } catch(ClassNotFoundException e) {
        }

        return null;
    }

    private static Method getMethod(Class klass, String methodName) {
        return getMethod(klass, methodName, _nullClasses);
    }

    private static Method getMethod(Class klass, String methodName, Class[] args) {
        Method method = null;

        try {
            // Class.getMethod finds only public methods, inherited ones included, whose parameter
            // types match args exactly.
            method = klass.getMethod(methodName, args);
        } catch(NoSuchMethodException e) {
            LOGGER.error(e);
        }

        return method;
    }

    private static Class classForName(String  klassName) {
        Class klass = null;

        try {
            klass = Class.forName(klassName);
        } catch(ClassNotFoundException e) {
            LOGGER.error(e);
        }

        return klass;
    }

    private static Constructor getConstructor(Class klass, Class arg) {
        Constructor constructor = getConstructor(klass, new Class[] { arg });

        return constructor;
    }

    private static Constructor getConstructor(Class klass, Class[] args) {
        Constructor constructor = null;

        // A null class, for example from a failed classForName, gives a null constructor and logs
        // nothing.
        if(klass != null)
            try {
                constructor = klass.getConstructor(args);
            } catch(NoSuchMethodException e) {
                LOGGER.error(e);
            }

        return constructor;
    }

    private static Object newInstance(Constructor constructor, Object arg) {
        Object instance = newInstance(constructor, new Object[] { arg });

        return instance;
    }

    private static Object newInstance(Constructor constructor, Object[] args) {
        Object instance = null;

        try {
            // All four construction failures are logged at error level with an empty message, and
            // null is returned.
            instance = constructor.newInstance(args);
        } catch(InstantiationException e) {
            LOGGER.error("", e);
        } catch(IllegalAccessException e) {
            LOGGER.error("", e);
        } catch(IllegalArgumentException e) {
            LOGGER.error("", e);
        } catch(InvocationTargetException e) {
            LOGGER.error("", e);
        }

        return instance;
    }
}
