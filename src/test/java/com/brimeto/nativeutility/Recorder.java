package com.brimeto.nativeutility;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A callback of any interface that records each call as "name[args]" and answers "" or nothing; equal only to itself. */
public class Recorder {
    public final List<String> calls = new ArrayList<>();
    public Object[] lastArgs;

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "Recorder";
            }
            lastArgs = args;
            calls.add(method.getName() + Arrays.deepToString(args == null ? new Object[0] : args));
            return method.getReturnType() == String.class ? "" : null;
        }));
    }
}
