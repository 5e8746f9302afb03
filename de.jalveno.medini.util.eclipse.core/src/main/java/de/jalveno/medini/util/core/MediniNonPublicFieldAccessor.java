package de.jalveno.medini.util.core;

import java.lang.reflect.Method;

/**
 * Reflective access to members that a class does not make public.
 */
public class MediniNonPublicFieldAccessor {

	private MediniNonPublicFieldAccessor() {
	}

	/**
	 * @return the method declared by the class itself, made accessible
	 */
	public static Method getNonPublicMethod(Class<?> clazz, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
		Method method = clazz.getDeclaredMethod(name, parameterTypes);
		method.setAccessible(true);
		return method;
	}
}
