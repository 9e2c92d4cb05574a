/*
 * Finds a caller's method name by reusing one past the first stack position belonging to `Util` at
 * class initialization. It assumes the stack depth at each call matches.
 */
package com.ralleria.buticore;

import java.io.Serializable;

public abstract class Util implements Serializable {

	private static final long serialVersionUID = 5033790639482413672L;
	private static final int indexCridant;

	static {
		int contador = 0;
		for (StackTraceElement stackTraceElement : Thread.currentThread()
				.getStackTrace()) {
			contador++;
			if (stackTraceElement.getClassName().equals(Util.class.getName()))
				break;
		}
		indexCridant = contador;
	}

	public static String nomMetodeCridant() {
		return Thread.currentThread().getStackTrace()[indexCridant]
				.getMethodName();
	}
}
