/*
 * execute reads its arguments from the ScriptEngine it is given, and leaves its result there.
 */
package com.teltavel.extend;

/**
 * The body of one script call, registered by name with ScriptEngine.register.
 */
public interface ScriptHandler {

	void execute(ScriptEngine s);

}
