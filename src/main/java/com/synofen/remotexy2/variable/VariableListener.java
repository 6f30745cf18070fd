/*
 * Callback that receives the changed variable and the listener that caused the change.
 */
package com.synofen.remotexy2.variable;

public interface VariableListener
{

	void onChanged(Variable variable, VariableListener source);

}
