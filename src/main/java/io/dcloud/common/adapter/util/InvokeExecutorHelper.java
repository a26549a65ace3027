/*
 * Reaches the static members of a download SDK class by reflection. A missing class, field or
 * method gives null or 0 and an error log instead of an exception.
 */
package io.dcloud.common.adapter.util;

import java.lang.reflect.Method;

/**
 * 运行时不带流应用下载 SDK 编译，经反射调用它
 */
public class InvokeExecutorHelper {
    private static final String TAG = "InvokeExecutorHelper";

    public static class AppStreamUtils {
        private static final String CLASS_NAME = "io.dcloud.streamdownload.AppStreamUtils";

        public static String getString(String name) {
            return (String) getField(name);
        }

        public static int getInt(String name) {
            Object value = getField(name);
            // A missing field or a null value both map to 0.
            return value == null ? 0 : (Integer) value;
        }

        public static Object invoke(String name, Object... args) {
            try {
                for (Method method : Class.forName(CLASS_NAME).getMethods()) {
                    // Matching uses only the name and the argument count, so the first overload
                    // with that many parameters in getMethods order wins. The null receiver suits
                    // static methods only.
                    if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                        return method.invoke(null, args);
                    }
                }
                Logger.e(TAG, "no method " + name);
            } catch (Exception e) {
                Logger.e(TAG, name + ": " + e);
            }
            return null;
        }

        private static Object getField(String name) {
            try {
                // Static field read with a null receiver. Any reflection failure lands in the
                // catch and yields null.
                return Class.forName(CLASS_NAME).getField(name).get(null);
            } catch (Exception e) {
                Logger.e(TAG, name + ": " + e);
                return null;
            }
        }
    }
}
