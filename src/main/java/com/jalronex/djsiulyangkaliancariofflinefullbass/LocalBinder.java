package com.jalronex.djsiulyangkaliancariofflinefullbass;

import android.os.Binder;

/**
 * The Binder a local service returns from onBind, handing the service itself to a caller bound
 * in the same process.
 */
public class LocalBinder<T> extends Binder {
	/**
	 * Every bind hands back this same instance.
	 */
	private final T service;

	public LocalBinder(T service) {
		this.service = service;
	}

	/**
	 * Only a caller in the same process gets the object itself.
	 */
	public T getService() {
		return service;
	}
}
