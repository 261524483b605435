/*
 * Dispatches script calls by name to handlers kept in one static map. call wraps the arguments in
 * a fresh ScriptEngine, runs the handler on it and returns what the handler last passed to a
 * return method. Each next* read moves a cursor on by one.
 */
package com.teltavel.extend;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs script calls by name. A handler reads the call's arguments in order with next* and gives
 * back at most one value with returnString or returnValue.
 */
public class ScriptEngine {

	/**
	 * This map is shared by all calls. Registering a name that is already used replaces the
	 * earlier handler.
	 */
	private static Map<String, ScriptHandler> handlers = new HashMap<String, ScriptHandler>();

	private Object[] args;
	private int next = 0;
	private Object result = null;

	private ScriptEngine(Object[] args) {
		this.args = args;
	}

	/**
	 * Registers every script extension on the host activity.
	 */
	public static void onRegisterScript(Activity activity) {
		App.onRegisterScript(activity);
		Device.onRegisterScript(activity);
		AppsFlyer.onRegisterScript(activity);
	}

	public static void register(String name, ScriptHandler handler) {
		handlers.put(name, handler);
	}

	/**
	 * Runs the handler registered under name on args, and returns what it gave back, or null.
	 */
	public static Object call(String name, Object... args) {
		ScriptEngine s = new ScriptEngine(args);
		handlers.get(name).execute(s);
		return s.result;
	}

	public String nextString() {
		return (String)args[next++];
	}

	public int nextInt() {
		// Any Number is accepted and truncated, so an Integer 3, a Long 3 or a Double 3.7 all give
		// 3.
		return ((Number)args[next++]).intValue();
	}

	public boolean nextBoolean() {
		return (Boolean)args[next++];
	}

	public Bundle nextBundle() {
		return (Bundle)args[next++];
	}

	public Map nextMap() {
		return (Map)args[next++];
	}

	/**
	 * Reads the next whole number, or gives def when no argument is left.
	 */
	public int nextOptionalInt(int def) {
		// With args (30, extras) after two reads, next is 2, which is not less than the length, so
		// def is returned.
		return next < args.length ? nextInt() : def;
	}

	public void returnString(String value) {
		result = value;
	}

	public void returnValue(Object value) {
		result = value;
	}

}
