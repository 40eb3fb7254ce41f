// Stand-in for React Native's promise handed to a module method: what the JS host (the README's
// example, the tests) passes in to learn how the call settled.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(Throwable throwable);
}
