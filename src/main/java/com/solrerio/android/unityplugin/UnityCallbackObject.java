/*
 * Holds the target of one Unity message: a GameObject name, a method name and the string argument,
 * plus a called flag that Bridge checks before sending.
 */
package com.solrerio.android.unityplugin;

public class UnityCallbackObject {

    private String gameObject;
    private String method;
    private String message;
    private boolean isCalled = false;

    public UnityCallbackObject(String gameObject, String method, String message) {
        this.gameObject = gameObject;
        this.method = method;
        this.message = message;
    }

    public String getGameObject() {
        return gameObject;
    }

    public String getMethod() {
        return method;
    }

    public String getMessage() {
        return message;
    }

    public boolean isCalled() {
        return isCalled;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Formats as gameObject.method('message'), e.g. Menu.OnLoaded('') for an empty message,
        // for log output.
        sb.append(getGameObject()).append(".").append(getMethod()).append("('").append(getMessage()).append("')");
        return sb.toString();
    }
}
